package tasks;

/**
 * The task event a listener waits for.
 */
public enum TaskEvent {
    /**
     * The only event; it covers success and failure alike.
     */
    COMPLETED
}
