/*
 * A checked exception for inventory errors that carries only a message.
 */
package eu.solvator.pubgtrading.app.inventory;

public class InventoryException extends Exception {
    public InventoryException(String message) {
        super(message);
    }
}
