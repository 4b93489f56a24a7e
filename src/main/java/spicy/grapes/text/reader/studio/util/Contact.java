/*
 * Plain holder for a contact's name, id and phone number; the id is what the checkbox listener
 * matches when a contact is deselected.
 */
package spicy.grapes.text.reader.studio.util;

public final class Contact {

  private String name;
  private long id;
  private String number;

  public final String getName() {
    return name;
  }

  public final void setId(long i) {
    id = i;
  }

  public final void setName(String s) {
    name = s;
  }

  public final long getId() {
    return id;
  }

  public final void setNumber(String s) {
    number = s;
  }

  public final String getNumber() {
    return number;
  }

  public final boolean isChecked() {
    return checked;
  }

  private boolean checked = false;

}
