/*
 * Integration test that starts the chargen application, exposes its character database over HTTP
 * on a free port and invokes methods by name with HttpRequestClient. The one-time setup must
 * finish before any test runs, because both tests connect to the shared PORT.
 */
package de.valnelio.soulstone.chargen;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.exceptions.AlreadyRunningException;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.azatothbasic.toolkit.ObjectToolkit;
import de.valnelio.azatothbasic.toolkit.TimeToolkit;
import de.valnelio.soulstone.chargen.start.SoulstoneChargen;
import de.valnelio.yogsothothcommunication.request.Request;
import de.valnelio.yogsothothcommunication.request.http.HttpRequestClient;
import de.valnelio.yogsothothcommunication.request.http.HttpRequestClientConfig;

import java.io.IOException;
import java.io.Serializable;
import java.net.ServerSocket;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class ManagementExposureTest {
	
	public static int PORT;
	
	@BeforeClass
	public static void setup() throws AlreadyRunningException, IOException {
		// Binding port 0 lets the operating system pick a free port. The socket is closed again so
		// the exposed database can bind that port.
		try (ServerSocket free = new ServerSocket(0)) {
			PORT = free.getLocalPort();
		}
		var chargen = new SoulstoneChargen();
		chargen.start();
		chargen.exposeCharacterDatabase(PORT);
		// The short pause gives the exposed server time to start listening before the first
		// request.
		TimeToolkit.sleep(100L);
	}
	
	@Test
	public void methodCall_success() throws Exception {
		var config = new HttpRequestClientConfig(PORT);
		var client = new HttpRequestClient(config);
		var call = new SimpleDocument();
		call.put("method", "createBlueprint");
		var request = new Request(call);
		var result = client.process(request);
		// By default the response carries the return value as a serialized string, which is turned
		// back into a Document here.
		var returnValue = result.getString("serializedReturn");
		var blueprint = (Document)(ObjectToolkit.deserialize(returnValue));
		call = new SimpleDocument();
		call.put("method", "buildCharacter");
		// The blueprint from the first call is passed as the only explicit parameter of
		// buildCharacter.
		call.put("explicitParameters", (Serializable) ListToolkit.convertToList(new Document[]{blueprint}));
		request = new Request(call);
		result = client.process(request);
		// Expects the character built from a fresh blueprint to report level 1 under the
		// "explicitReturn" entry.
		Assert.assertEquals(1L, result.getInt("explicitReturn", "level"));
	}
	
	@Test
	public void squelchSerialized_success() throws Exception {
		var config = new HttpRequestClientConfig(PORT);
		var client = new HttpRequestClient(config);
		var call = new SimpleDocument();
		call.put("method", "createBlueprint");
		// With serializedResponse set to false, the assertions below check that the response
		// contains neither a serialized return nor a serialized exception.
		call.put("serializedResponse", false);
		var request = new Request(call);
		var result = client.process(request);
		Assert.assertFalse(result.has("serializedReturn"));
		Assert.assertFalse(result.has("serializedException"));
	}
	
}
