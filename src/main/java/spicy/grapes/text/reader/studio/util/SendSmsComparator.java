/*
 * Comparator that keeps the SendSms it was built with; compare returns 0 for every pair.
 */
package spicy.grapes.text.reader.studio.util;

import java.util.Comparator;

import spicy.grapes.text.reader.studio.SendSms;

public final class SendSmsComparator implements Comparator {

  final SendSms sendSms;

  public SendSmsComparator(SendSms sendSms) {
    this.sendSms = sendSms;
  }

  @Override
  public int compare(Object first,Object second) {
    return 0;
  }
}
