/*
 * Item is a record of text fields that start as empty strings; its static items and selectedItems
 * lists are one shared pair for the whole process.
 */
package spicy.grapes.text.reader.studio.util;

import java.util.ArrayList;

public class ItemHolder {

  public static class Item {

    public static ArrayList<Item> items = new ArrayList<Item>();
    public static ArrayList<Item> selectedItems = new ArrayList<Item>();
    String email="",phone="",note="",label="",title="";

    /**
     * Stores the caller's list object itself, so later changes to that list show through
     * Item.items.
     */
    public static void setItems(ArrayList<Item> items){
      Item.items = items;
    }

    public static void setSelectedItems(ArrayList<Item> items){
      Item.selectedItems = items;
    }

    public String getLabel() {
      return label;
    }

    public void setLabel(String label) {
      this.label = label;
    }

    public String getPhone() {
      return phone;
    }

    public void setPhone(String phone) {
      this.phone = phone;
    }

    public String getNote() {
      return note;
    }

    public void setNote(String note) {
      this.note = note;
    }
  }
}
