package spicy.grapes.text.reader.studio.util;

import java.util.Comparator;

import spicy.grapes.text.reader.studio.SendSms;

public final class SendSmsComparator implements Comparator {

  final SendSms sendSms;

  public SendSmsComparator(SendSms sendsms) {
    sendSms = sendsms;
  }

  @Override
  public int compare(Object obj,Object obj1) {
    // Every pair compares equal, so a sort with this comparator keeps the input order.
    return 0;
  }
}
