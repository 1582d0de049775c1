/*
 * Checks that Report.GenerateReport turns each generate type into the start and end dates it
 * passes to Generate. Recorder stores each pair instead of producing a report, so the test
 * compares them with the bounds that DateEx computes on its own.
 */
package com.sydevo.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class ReportTest {

  static class Recorder extends Report {
    final List<Date[]> calls = new ArrayList<>();

    protected void Generate(Date startDate, Date endDate) {
      calls.add(new Date[] {startDate, endDate});
    }
  }

  static long seconds(Date date) {
    // Compares to the second, because the expected DateEx bounds are computed a moment after
    // GenerateReport's and may differ in milliseconds.
    return date.getTime() / 1000;
  }

  @Test
  void fixedTypesUseTheBoundsOfDateEx() throws Exception {
    Recorder report = new Recorder();
    report.GenerateReport(Report.YESTERDAY);
    report.GenerateReport(Report.TODAY);
    report.GenerateReport(Report.ALL);
    Date from = new Date(1000000000000L);
    // With a start date given, only the start comes from the caller; the end is expected to equal
    // the ALL type's end.
    report.GenerateReport(from);

    DateEx yesterday = DateEx.getInstance();
    yesterday.setYesterday();
    DateEx today = DateEx.getInstance();
    today.setToday();
    DateEx all = DateEx.getInstance();
    all.setAll();
    DateEx[] expected = {yesterday, today, all};
    for (int i = 0; i < expected.length; i++) {
      assertEquals(seconds(expected[i].getStartDate()), seconds(report.calls.get(i)[0]));
      assertEquals(seconds(expected[i].getEndDate()), seconds(report.calls.get(i)[1]));
    }
    assertEquals(from, report.calls.get(3)[0]);
    assertEquals(all.getEndDate(), report.calls.get(3)[1]);
  }

  @Test
  void rangeGeneratesDayByDay() {
    Locale locale = Locale.getDefault();
    // The range text is parsed with the default locale, so US is set for month/day/year order, and
    // the old default is restored even if parsing throws.
    Locale.setDefault(Locale.US);
    Recorder report = new Recorder();
    try {
      // The range covers three days across a year end, so Generate is expected once per day, three
      // times in all.
      report.GenerateReport(Report.RANGE, "RANGE12/30/26-1/1/27");
    } finally {
      Locale.setDefault(locale);
    }
    assertEquals(3, report.calls.size());
    for (int i = 0; i < 3; i++) {
      // Each day runs from midnight to one second before the next midnight.
      Calendar day = new GregorianCalendar(2026, Calendar.DECEMBER, 30 + i);
      assertEquals(day.getTime(), report.calls.get(i)[0]);
      day.add(Calendar.DATE, 1);
      day.add(Calendar.SECOND, -1);
      assertEquals(day.getTime(), report.calls.get(i)[1]);
    }
  }

  @Test
  void invalidTypeThrows() {
    // RANGE without its range text is rejected with this message.
    Exception e = assertThrows(Exception.class, () -> new Recorder().GenerateReport(Report.RANGE));
    assertEquals("Invalid Generate Type", e.getMessage());
  }
}
