package unnamed;

/**
 * One row of the stock board: label, value, change and extra as read from a content line.
 */
public final class ReportRow
{

  public String label;
  public String value;
  public String change;
  public String extra;
}
