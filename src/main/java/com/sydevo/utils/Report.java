/*
 * Base for reports that turn a period selector or a date range into calls of the subclass's
 * Generate with a start and end date. Named periods come from DateEx; an explicit range becomes
 * one Generate call per day.
 */
package com.sydevo.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public abstract class Report {
  protected final static int ALL = 0;
  protected final static int YESTERDAY = 1;
  protected final static int TODAY = 2;
  protected final static int RANGE = 3;

  /**
   * Only ALL, YESTERDAY and TODAY are accepted; RANGE and any other value throw.
   */
  public void GenerateReport(int generateType) throws Exception {
    DateEx dex = DateEx.getInstance();

    if (generateType == Report.YESTERDAY) {
      dex.setYesterday();
    } else if (generateType == Report.ALL) {
      dex.setAll();
    } else if (generateType == Report.TODAY) {
      dex.setToday();
    } else {
      throw new Exception("Invalid Generate Type");
    }

    Generate(dex.getStartDate(), dex.getEndDate());
  }

  public void GenerateReport(int generateType, String range) {
    // generateType is not read; the first five characters are dropped, and the rest must split on
    // a hyphen into exactly two dates, otherwise nothing runs.
    String[] parts = range.substring(5).split("-");
    if (parts.length == 2) {
      Date startDate = null;
      Date endDate = null;
      try {
        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);

        startDate = df.parse(parts[0]);
        endDate = df.parse(parts[1]);
      } catch (ParseException e) {
        // Fallback used when the locale's short date format does not match.
        startDate = new Date(parts[0]);
        endDate = new Date(parts[1]);
        e.printStackTrace();
      }

      Calendar c1 = Calendar.getInstance();
      Calendar c2 = Calendar.getInstance();
      c1.setTime(startDate);

      // Each window runs from c1 to one second before the next day, so a three-day range gives
      // three calls; a failing day is printed without stopping the rest, and at least one call is
      // made.
      do {
        c2 = (Calendar) c1.clone();
        c2.add(Calendar.DATE, 1);
        c2.add(Calendar.SECOND, -1);

        try {
          this.Generate(c1.getTime(), c2.getTime());
        } catch (Exception ex) {
          System.out.println(ex);
        }

        c1.add(Calendar.DATE, 1);
      } while (c1.getTime().compareTo(endDate) <= 0);
    }
  }

  public void GenerateReport(Date startDate) throws Exception {
    DateEx dex = DateEx.getInstance();
    dex.setAll();

    Generate(startDate, dex.getEndDate());
  }

  public void GenerateReport(Date startDate, Date endDate) throws Exception {
    Generate(startDate, endDate);
  }

  protected abstract void Generate(Date startDate, Date endDate) throws Exception;
}
