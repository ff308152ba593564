package eu.solvator.pubgtrading.processor;

/**
 * Thrown when an activity is started without a required intent extra.
 */
public class IntentExtraNotFoundException extends RuntimeException {

    public IntentExtraNotFoundException(String message) {
        super(message);
    }
}
