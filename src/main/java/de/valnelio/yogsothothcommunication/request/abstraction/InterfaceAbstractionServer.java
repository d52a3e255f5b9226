package de.valnelio.yogsothothcommunication.request.abstraction;

import de.valnelio.azatothbasic.document.CustomDocument;
import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.document.MutableDocument;
import de.valnelio.azatothbasic.exceptions.IllegalOperationException;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;
import de.valnelio.azatothbasic.toolkit.DocumentToolkit;
import de.valnelio.azatothbasic.toolkit.ObjectToolkit;
import de.valnelio.azatothbasic.toolkit.ReflectionToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.azatothbasic.tools.Pair;
import de.valnelio.yogsothothcommunication.request.DocumentRequestResponseService;
import de.valnelio.yogsothothcommunication.request.Request;
import de.valnelio.yogsothothcommunication.request.RequestProcessingException;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Use an interface on the client side - to send typed function calls to a service.
 * An instance of this-Service can then be added to a request-chain as the server.
 * This class is (obviously) related to InterfaceAbstractionClient
 * 
 * Communication will be handled either via serializable objects,
 * either by general parameters (that will probably be de-serialized server-side)
 * 
 * Parameter.Serializable => parameters are serialized as String
 * Parameter.Explicit => parameters are translated to Strings and numbers, so that's it :(
 * 
 * As for return values, both return modes are also available :D
 * 
 *
 * @param <I> the abstracted interface type
 */
public final class InterfaceAbstractionServer<I> extends DocumentRequestResponseService {
	
	private I abstractMe;
	private Class<?> clazz;
	
	private List<Object> constructorHelp;
	
	public InterfaceAbstractionServer(I abstractMe, Class<I> clazz) {
		this.abstractMe = abstractMe;
		
		if(!clazz.isInterface()) {
			throw new IllegalArgumentException(clazz + " is no interface.");
		}
		this.clazz = clazz;
		this.constructorHelp = new ArrayList<>();
		addConstructorHelpObject(abstractMe);
	}
	
	/**
	 * Add utility objects that can be used in case a custom document has to be constructed.
	 * Helpful if you want to add an object of the type of your interface
	 * 
	 * @param o the helper object; null is ignored
	 */
	public void addConstructorHelpObject(Object o) {
		if(o != null) {
			this.constructorHelp.add(o);
		}
	}
	
	private Document prepareAndExecuteCall(Document call) {

		boolean resultAsJSON = true;
		boolean resultAsSerialized = true;
		
		Document result;
		
		try {
			if (call.has("jsonResponse")) {
				resultAsJSON = call.tryGetBoolean(resultAsJSON, "jsonResponse");
			}

			if (call.has("serializedResponse")) {
				resultAsSerialized = call.tryGetBoolean(resultAsSerialized, "serializedResponse");
			}

			String methodName = call.tryGetString("", "method");

			List<AbstractParameter> parameters;
			if (call.has("serializedParameters")) {
				parameters = call.getDocumentList("serializedParameters").stream()
						.map(d -> new AbstractParameter(d)).collect(Collectors.toList());

				// TODO change this code segment once parameters beside serialized ones of any
				// kind are allowed.
				resultAsJSON = false;
				resultAsSerialized = true;

			} else if (call.has("explicitParameters")) {

				parameters = buildAbstractParameterList(call.get("explicitParameters"));

				resultAsJSON = true;
				resultAsSerialized = false;

			} else {
				parameters = new ArrayList<>(0);
				resultAsJSON = true;
				resultAsSerialized = true;

			}
			if (call.has("jsonResponse")) {
				resultAsJSON = call.tryGetBoolean(resultAsJSON, "jsonResponse");
			}
			if (call.has("serializedResponse")) {
				resultAsSerialized = call.tryGetBoolean(resultAsSerialized, "serializedResponse");
			}

			Object response = call(methodName, parameters);

			result = buildResultDocument(response, resultAsJSON, resultAsSerialized);

		} catch (ExceptionContainerException e) {
			result = buildExceptionDocument(e.getCause(), resultAsJSON, resultAsSerialized);
		} catch (Exception e) {
			result = buildExceptionDocument(e, resultAsJSON, resultAsSerialized);
		}
		return result;
	}
	
	private Document buildResultDocument(Object response, boolean resultAsJSON, boolean resultAsSerialized) throws IllegalArgumentException {
		
		MutableDocument result = new SimpleDocument();
		if(resultAsJSON) {
			result.put("explicitReturn", DocumentToolkit.buildAsSerializable(response));
		}
		
		if(resultAsSerialized) {
			result.put("serializedReturn", ObjectToolkit.serializeToString(response));
		}
		
		return result;
	}
	
	private List<AbstractParameter> buildAbstractParameterList(Object object) throws IllegalArgumentException {
		List<AbstractParameter> result = new ArrayList<>();
		if(object instanceof Collection) {
			for(Object o: (Collection<?>) object) {
				result.add(buildAbstractParameter(o));
			}
		} else {
			result.add(buildAbstractParameter(object));
		}
		return result;
	}
	
	private AbstractParameter buildAbstractParameter(Object object) throws IllegalArgumentException {
		AbstractParameter result;
		if(object instanceof String) {
			result = new AbstractParameter(String.class.getName(), (String) object);
		} else if(object instanceof Document) {
			result = new AbstractParameter(SimpleDocument.class.getName(), new SimpleDocument((Document) object));
		} else if(object instanceof List<?>) {
			result = new AbstractParameter(object.getClass().getName(), (Serializable) object);
		} else if(object instanceof Integer) {
			result = new AbstractParameter(Integer.class.getName(), (Integer) object);
		} else if(object instanceof Long) {
			result = new AbstractParameter(Long.class.getName(), (Long) object);
		} else if(object instanceof Double) {
			result = new AbstractParameter(Double.class.getName(), (Double) object);
		} else {
			throw new IllegalArgumentException("Could not parse " + StringToolkit.toString(object) + "to something JSON compatible.");
		}
		return result;
	}
	
	private Object call(String methodName, List<AbstractParameter> callParameters) 
			throws IllegalOperationException, ExceptionContainerException {
		
		Method method = null;
		List<Method> mediocreMatches = new ArrayList<>();
		
		for(Method m: this.clazz.getMethods()) {
			if(m.getName().equals(methodName)) {
				Class<?>[] parameterClasses = m.getParameterTypes();
				if(parameterClasses.length == callParameters.size()) {
					
					//now are all given parameter types equal?
					//maybe:
					int argumentIndex = 0;
					for(Class<?> parameterClass: parameterClasses) {
						AbstractParameter p = callParameters.get(argumentIndex);
						if(p.getClassName().equals(parameterClass.getName())) {
							//no problem so far
							argumentIndex++;
						} else {
							//potential candidate :D
							mediocreMatches.add(m);
							break;
						}
					}
					
					if(argumentIndex == parameterClasses.length) {
						//voila: the method we are searching for!
						method = m;
						break;
					}
					
				}
			}
		}
		
		
		Object[] parameterValues = null;
		if(method != null || !mediocreMatches.isEmpty()) {
			int parameterCount = callParameters.size();
			
			parameterValues = new Object[parameterCount];
			for(int i=0; i<parameterCount; i++) {
				parameterValues[i] = callParameters.get(i).getValue();
			}
		}
		
		Object result;
		if(method == null) {
			//at this point we haven't given up yet :o
			//this 'automatic method search' will search for methods
			//with exactly the same name AND the same number of parameters
			
			result = null;
			boolean done = false;
			
			for(Method m: mediocreMatches) {
				try {
					result = invoke(m, parameterValues);
					done = true;
					break;
				} catch (IllegalAccessException | IllegalArgumentException e) {
					//this is okay - will be thrown due to type modification 
				}
			}
			
			if(!done) {
				for(Method m: mediocreMatches) {
					try {
						result = invokeWithConversions(m, parameterValues);
						done = true;
						break;
					} catch (IllegalAccessException | IllegalArgumentException e) {
						//again okay
					}
				}
			}
			
			if(!done) {

				throw new IllegalOperationException("No matching method found for your method name and parameters.");
			}
		} else {
			try {
				result = invoke(method, parameterValues);
			} catch (IllegalAccessException | IllegalArgumentException e) {
				String msg = "Could not invoke the given method on the underlying object.";
				msg += "This might be because of ambigous signatures - or some entirely different reason :D.";
				msg += e.getClass().getName() + " => " + e.getMessage();
				throw new IllegalOperationException(msg);
				
			}
		}
		
		return result;
	}
	
	private Object invokeWithConversions(Method method, Object[] parameters) 
			throws ExceptionContainerException, IllegalAccessException, IllegalArgumentException {
		
		Class<?>[] parameterClasses = method.getParameterTypes();
		if(parameterClasses.length != parameters.length) {
			throw new IllegalArgumentException("wrong argument count");
		}
		
		List<Pair<Integer, Class<?>>> customDocumentTypes = new ArrayList<>();
		
		
		int current = 0;
		for(Class<?> clazz: parameterClasses) {
			
			if(ReflectionToolkit.extendsOrImplementsType(clazz, CustomDocument.class)) {
				//We found a 'custom document' so the parameter is probably generated from clazz ? :D
				Pair<Integer, Class<?>> customDocumentEntry = new Pair<>(current, clazz);
				customDocumentTypes.add(customDocumentEntry);
			}
			
			current ++;
		}
		
		//reworkedParameters will contain any parameters that might have
		//been build from Documents
		Object[] reworkedParameters = new Object[parameters.length];
		for(int i=0; i<parameters.length; i++) {
			reworkedParameters[i] = parameters[i];
		}
		
		//we will use this variable shortly:
		CustomDocument createdDocument;
		
		for(Pair<Integer, Class<?>> pair: customDocumentTypes) {
			int index = pair.getFirst();
			Class<?> clazz = pair.getSecond();
			
			if(parameters[index] != null && !(parameters[index] instanceof Document)) {
				throw new IllegalArgumentException("Parameter " + index + " is no document.");
			}
			//Now for the magic part!
			createdDocument = tryToCreateDocument(((Document)parameters[index]), clazz);
			reworkedParameters[index] = createdDocument;
		}
		
		//Now the magic can happen.
		
		return invoke(method, reworkedParameters);
	}
	
	/**
	 * 
	 * Given a {@link Document}, try to create an instance of {@link CustomDocument} (or a subtype).
	 * 
	 * @param input the document to wrap; null yields null
	 * @param customDocumentType a type extending {@link CustomDocument}
	 * @return an instance of said type.
	 * @throws IllegalArgumentException if no public constructor could be used
	 */
	private CustomDocument tryToCreateDocument(Document input, Class<?> customDocumentType) throws IllegalArgumentException {
		if(input == null) {
			return null;
		}
		
		MutableDocument useAsNested = new SimpleDocument(input);
		
		//TODO is the Document a 'Document list' or a normal Document ?:o
		
		Constructor<?>[] constructors = customDocumentType.getConstructors();
		
		for(Constructor<?> constructor: constructors) {
			
			try {
				CustomDocument result = tryToInvoke(constructor, useAsNested);
				return result;
			} catch (Exception e) {
				//failed, but maybe the next try is going to be the right one
			}
		}
		throw new IllegalArgumentException("Could not find a matching constructor.");
	}
	
	private CustomDocument tryToInvoke(Constructor<?> constructor, MutableDocument nested) 
			throws Exception {
		
		Class<?>[] types = constructor.getParameterTypes();
		
		boolean found = false;
		Object[] parameters = new Object[types.length];
		
		int index = 0;
		
		for(Class<?> type: types) {
			if(ReflectionToolkit.extendsOrImplementsType(type, Document.class)) {
				if(found) {
					throw new IllegalArgumentException("Apparently there are two documents needed for this constructor");
				}
				found = true;
				parameters[index] = nested;
				
			} else {
				//Should we try to fit in any other available object of the same type ?
				boolean foundParameter = false;
				for(Object possibleParameter: this.constructorHelp) {
					if(type.isInstance(possibleParameter)) {
						//this should be the correct parameter
						parameters[index] = possibleParameter;
						foundParameter = true;
						break;
					}
				}
				if(!foundParameter) {
					//I don't know how to fill this parameter, so no success => this constructor can't be built.
					throw new IllegalArgumentException("Parameter " + index + " could not be filled.");
				}
			}
			index ++;
		}
		
		return (CustomDocument) constructor.newInstance(parameters);
		
	}
	
	private Object invoke(Method method, Object[] parameters) 
			throws ExceptionContainerException, IllegalAccessException, IllegalArgumentException {
		
		Object result;
		try {
			if(method.getReturnType() == void.class) {
				//no return value
				method.invoke(this.abstractMe, parameters);
				result = null;
			} else {
				result = method.invoke(this.abstractMe, parameters);
			}
		} catch (IllegalAccessException | IllegalArgumentException e) {
			throw e;
		} catch (InvocationTargetException e) {

			throw new ExceptionContainerException(e.getCause());
		} catch (Throwable t) {
			throw new ExceptionContainerException(t);
		}

		return result;
	}
	
	private Document buildExceptionDocument(Throwable t, boolean resultAsJSON, boolean resultAsSerialized) {
		MutableDocument exceptionDocument = new SimpleDocument();
		if(resultAsSerialized) {
			String serializedException = ObjectToolkit.serializeToString(t);
			exceptionDocument.put("serializedException", serializedException);
		} 
		
		if(resultAsJSON) {
			//This part is for client (responsive) clients 
			//that don't want to simply pass through their exception
			
			exceptionDocument.put("exceptionMessage", t.getMessage());
			exceptionDocument.put("exceptionType", t.getClass().getName());
			
			ArrayList<String> trace = new ArrayList<>();
			for(StackTraceElement traceElement: t.getStackTrace()) {
				trace.add(StringToolkit.toString(traceElement));
			}
			exceptionDocument.put("exceptionTrace", trace);
			
			return exceptionDocument;
		} else {
			return exceptionDocument;
		}
	}
	

	@Override
	public Document process(Request request) throws RequestProcessingException {
		List<String> endpoint = request.getEndpoint();
		if(endpoint.isEmpty()) {
			
			//No endpoints - all the info we need will be in the payload
			
			
			Document payload = request.getPayload();
			
			if(payload.has("calls")) {
				//several calls weclome :D
				
				ArrayList<Document> results = new ArrayList<>();
				
				for(Document call: payload.getDocumentList("calls")) {
					results.add(prepareAndExecuteCall(call));
				}
				
				MutableDocument result = new SimpleDocument();
				result.put("responses", results);
				
				return result;
			} else {
				Document result = prepareAndExecuteCall(payload);
				return result;
			
			}
		} else {
			throw new RequestProcessingException("No endpoints can be used!", request, null);
		}
	}
}
