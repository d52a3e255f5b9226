package de.valnelio.yogsothothcommunication.telegram;

/**
 * A worker task.
 */
public class WorkerTask {

	/**
	 * The executable.
	 */
	private WorkerTaskExecutable executable;
	
	/**
	 * The Chat-ID this belongs to.
	 */
	private long chatID;
	
	/**
	 * Creates a new task.
	 *
	 * @param executable the executable.
	 * @param chatID the chat-id this belongs to.
	 */
	public WorkerTask(WorkerTaskExecutable executable, long chatID) {
		this.executable = executable;
		this.chatID = chatID;
	}
	
	/**
	 * Executes.
	 */
	public void execute() {
		// Runs the executable on the calling thread. Any exception it throws reaches the caller
		// unchanged.
		executable.execute();
	}

	/**
	 * @return the chatID
	 */
	public long getChatID() {
		return chatID;
	}
	
}
