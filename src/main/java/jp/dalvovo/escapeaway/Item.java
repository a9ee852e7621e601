/*
 * Declares a holder for an item id, image id and name.
 */
package jp.dalvovo.escapeaway;

public class Item {
    private int itemId;
    private int imgId;
    private String itemName;
}
