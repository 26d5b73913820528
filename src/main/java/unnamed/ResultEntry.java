package unnamed;

/**
 * One action of an item. By type: 1 SMS of param1 to param2, 2 API call, 3 open the URL
 * param1, 4 phone number input then SMS, 5 text input then API call, 6 call param2. A message,
 * if not null, is shown for confirmation first.
 */
public final class ResultEntry
{

  private String action;
  private String label;
  private int type;
  private String param1;
  private String param2;
  private String message;


  public ResultEntry(String action, String label, int type, String param1, String param2,
      String message)
  {
    this.action = action;
    this.label = label;
    this.type = type;
    this.param1 = param1;
    this.param2 = param2;
    this.message = message;
  }


  /**
   * The id of the action, sent with a type 2 or 5 request.
   */
  public final String getAction()
  {
    return action;
  }


  public final String getLabel()
  {
    return label;
  }


  public final int getType()
  {
    return type;
  }


  public final String getParam1()
  {
    return param1;
  }


  public final String getParam2()
  {
    return param2;
  }


  public final String getMessage()
  {
    return message;
  }
}
