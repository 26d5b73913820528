/*
 * Turns an XML response body into screen data. parseResponse parses the bytes, takes the "root"
 * element and walks its children, appending one typed item per child of each recognized element to
 * the top item's NodeList and returning a screen-type code. Some elements only cause side effects:
 * "messages" entries go to CommandQueue, "svr" server lists go to ItemStore and "copy" goes to
 * SettingsStore. The private helpers read nested action, desc, para and img children, while
 * parseResult reads the api error fields and findItem searches a built list by id.
 */
package unnamed;

import com.talsavel.ibox.ServerUrls;
import com.talsavel.ibox.SettingsStore;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class ResponseParser {
  /**
   * Element and attribute names matched against the XML. They are static but not final, so any
   * code in this class could reassign them.
   */
  private static String contentKey = "content";
  private static String listKey = "list";
  private static String textKey = "text";
  private static String lotteryKey = "lottery";
  private static String gameKey = "game";
  private static String apiKey = "api";
  private static String rootKey = "root";
  private static String messagesKey = "messages";
  private static String copyKey = "copy";
  private static String errorKey = "error";
  private static String paraKey = "para";
  private static String imgKey = "img";
  private static String actionKey = "action";
  private static String descKey = "desc";
  private static String svrKey = "svr";
  private static String idKey = "id";
  private static String nameKey = "name";
  private static String typeKey = "type";
  private static String param1Key = "param1";
  private static String param2Key = "param2";
  private static String fileKey = "file";
  private static String msgKey = "msg";
  private static String buyKey = "buy";
  private static String sellKey = "sell";
  private static String singerKey = "singer";
  private static String compKey = "comp";
  private static String serviceTypeKey = "serviceType";

  /**
   * Created eagerly, and getInstance also recreates it if it is ever null.
   */
  private static ResponseParser instance = new ResponseParser();
  /**
   * Only exposed through getItems; parseResponse fills the top item's own NodeList, not this one.
   */
  private NodeList items = new NodeList();

  private ResponseParser() {
    super();
  }

  /**
   * Returns the item list
   * @return the item list
   */
  public final NodeList getItems() {
    return this.items;
  }

  /**
   * Each non-null element child becomes one CommandQueue entry built from its type, text and msg
   * attributes. A missing or non-numeric type attribute makes Integer.parseInt throw
   * NumberFormatException.
   */
  private static void parseMessages(AttributeNode root){
    for(int i = 0;i < root.getCount();i++){
      AttributeNode node = root.getElement(i);
      if (node != null) {
    	CommandQueue message = new CommandQueue();
		message.setType(Integer.parseInt(node.getAttribute(typeKey)));
		message.setValue(node.getAttribute(textKey));
		message.setMessage(node.getAttribute(msgKey));
		CommandQueue.add(message);
      }
    }
  }
  /**
   * High-level method to parse a stream and construct VOs
   * @param topItem the item to populate
   * @param responseBytes raw bytes of response
   * @return the type of screen
   * @throws IOException
   */
  public final int parseResponse(ScreenLink topItem, byte[] responseBytes)
    throws IOException
  {
    // Only the byte array is checked here, because a null topItem is a valid call that selects the
    // server-list-only mode below.
    if(responseBytes == null)
      throw new IllegalArgumentException("Null parameters!");
    InputStream byteStream = new ByteArrayInputStream(responseBytes);
    Node topNode = XmlParser.parse(byteStream, org.felix.framework.core.ParserConfig.DEFAULT).getChild(rootKey);	
    // With no top item, only messages and svr elements are processed and -1 is returned without
    // building any list.
    if (topItem == null) {
      //parse for topsvr url
      for(int i = 0;i < topNode.getCount();i++){
	AttributeNode node = topNode.getElement(i);
	if(messagesKey.equals(node.getName()))
	  parseMessages(node);
	else if(svrKey.equals(node.getName())){
	  // The tokens the Tokenizer yields for ';' are collected in order and saved together with
	  // ServerUrls.serverPort.
	  Tokenizer tokenizer = new Tokenizer(node.getText(),";");
	  Vector serverList = new Vector();
	  String serverUrl = null;
	  
	  while(tokenizer.hasMoreTokens()){
	    serverUrl = tokenizer.nextToken();
	    serverList.addElement(serverUrl);
	  }
	  ItemStore.getInstance().saveItems(serverList, ServerUrls.serverPort);
	}		    		    
      }
      byteStream.close();
      return -1;
    }
    
    // Stays -1 when no list, text, lottery, game or content element appears. Otherwise each
    // recognized element overwrites it, so the last one in document order decides the result.
    int lastResponseType = -1;

    // On the first parse a new NodeList is created with its cursor set to the top item. Later
    // parses clear the existing list, so the new items replace the old ones instead of piling up.
    // The cast requires topItem to be a MenuItem.
    if(topItem.getData() == null){
      ((MenuItem)topItem).setData(new NodeList());
      topItem.getData().setCursor(topItem);
    }
    else
      topItem.getData().clear();
    for(int i = 0;i < topNode.getCount();i++){
      AttributeNode node = topNode.getElement(i);
      // A list element yields screen type 0 and one MenuItem of type 0 per child, carrying that
      // child's actions.
      if(listKey.equals(node.getName())){
	lastResponseType = 0;
	NodeList data = topItem.getData();
		for(int j = 0;j < node.getCount();j++){
	  	  AttributeNode child = node.getElement(j);		
		  if (child != null) {
			  MenuItem item = new MenuItem(child.getAttribute(idKey),child.getAttribute(nameKey));
			  item.setActions(parseActions(child));
			  item.setType(0);
			  topItem.getData().append(item);
			  item.setParent(topItem.getData());
		  }
    	}		  
      }		  
      else if(copyKey.equals(node.getName())){
	// The copy element's id attribute, not its text, is what gets stored as the setting value.
	String copyText = node.getAttribute(idKey);
	SettingsStore.getInstance().setSettingValue(copyText);
      }
      else if(errorKey.equals(node.getName())){
	// error nodes are skipped
      }
      else if(messagesKey.equals(node.getName())){
	parseMessages(node);
      }	    		    
      else if(svrKey.equals(node.getName())){
	Tokenizer tokenizer = new Tokenizer(node.getText(),";");
	Vector serverList = new Vector();
	String serverUrl = null;
	
	while(tokenizer.hasMoreTokens()){
	  serverUrl = tokenizer.nextToken();
	  serverList.addElement(serverUrl);
	}
	ItemStore.getInstance().saveItems(serverList, ServerUrls.serverPort);
      }
      else if(textKey.equals(node.getName())){
	// A text element becomes one Category of type 6 and screen type 100. Its para children add
	// strings, its img children add ImageSlots, and any non-element child adds the whole element's
	// text.
	lastResponseType = 100;
	topItem.getData();
	String id = node.getAttribute(idKey);
	Category category = new Category(id,"","");
	category.setType(6);
	for(int k = 0;k < node.getCount();k++){
	  Object child = node.getNode(k);
	  if(child instanceof AttributeNode){
	    AttributeNode childNode = (AttributeNode)child;
	    if(childNode.getName().equals(paraKey))
	      category.addString(childNode.getText());
	    else if(childNode.getName().equals(imgKey)){
	      String name = childNode.getText();
	      category.addSlot(new ImageSlot(name));
	    }
	  }else
	    category.addString(node.getText());
	}
	category.setActions(parseActions(node));
	topItem.getData().append(category);
	category.setParent(topItem.getData());
      }		  
      else if(lotteryKey.equals(node.getName())){
	// Each lottery child becomes a ConfigEntry built from its id, name and text content, with type
	// 1.
	lastResponseType = 1;		  	
	NodeList data = topItem.getData();
	for(int j = 0;j < node.getCount();j++){
	  AttributeNode child = node.getElement(j);		
	  if (child != null) {				  
	    MenuItem item = new ConfigEntry(
							  child.getAttribute(idKey),
							  child.getAttribute(nameKey),
							  child.getText());
	    item.setType(1);
	    topItem.getData().append(item);
	    item.setParent(topItem.getData());
	  }
	}
      }
      else if(gameKey.equals(node.getName())){
	lastResponseType = 8;		    	  
	for(int j = 0;j < node.getCount();j++){
	  AttributeNode child = node.getElement(j);		
	  if (child != null) {
	    Category category = new Category(child.getAttribute(idKey), child.getAttribute(nameKey), "");
	    category.setType(8);
	    // The rate attribute is required, because parseInt throws NumberFormatException when it is
	    // missing or not a number.
	    category.setRating(Integer.parseInt(child.getAttribute("rate")));
	    category.setActions(parseActions(child));
	    topItem.getData().append(category);
	    // Appended before its description parts are added, so the list holds the same Category
	    // object that parseDescParts fills.
	    parseDescParts(category,child);
	    category.setParent(topItem.getData());
	  }
	}		    	  
      }
      else if(apiKey.equals(node.getName())){
	// api nodes are ignored here
      }		    
      else if(contentKey.equals(node.getName())){
	// Defaults apply when an attribute is absent: type 0 (general), page 0 and page count 1. A cv
	// attribute of "1" marks the list as modified.
	int contentType = 0;
	int page = 0;
	int numPages = 1;
	String contentTypeParam = node.getAttribute(typeKey);
	String pageParam = node.getAttribute("page");
	String numPagesParam = node.getAttribute("numpage");
	if (contentTypeParam != null)
	  contentType = Integer.parseInt(contentTypeParam);
	if (pageParam != null)
	  page = Integer.parseInt(pageParam);
	if (numPagesParam != null)
	  numPages = Integer.parseInt(numPagesParam);
	topItem.getData().setPage(page);
	topItem.getData().setPageCount(numPages);
	topItem.getData().setModified("1".equals(node.getAttribute("cv")));
	// The content type picks the item class. Types 6, 12, 13 and 14 all give screen type 6 but
	// keep their own number as the item type; for example type="13" returns 6 with items of type
	// 13.
	switch (contentType) {
	case 7:
		//album
		lastResponseType = 7;
		NodeList data = topItem.getData();
		for(int j = 0;j < node.getCount();j++){
			AttributeNode child = node.getElement(j);
			if (child != null) {
				TitledItem item1 = new TitledItem(child.getAttribute(idKey),child.getAttribute(nameKey),topItem.getData());
				item1.setActions(parseActions(child));
				topItem.getData().append(item1);
				item1.setType(contentType);
				item1.setContent(child.getAttribute(fileKey));
				item1.setComposer(child.getAttribute(compKey));
				item1.setSubtitle(child.getAttribute("subtitle"));
				item1.setTitle(child.getAttribute(singerKey));
				item1.setParent(topItem.getData());
				item1.setIcon("1".equals(child.getAttribute("icon")));
			}
		}
		break;
	case 2:
	  //text
	  lastResponseType = 2;
	  data = topItem.getData();
		  for(int j = 0;j < node.getCount();j++){
		    AttributeNode child = node.getElement(j);
		    
		    if (child != null) {
		      MenuItem item = new TextItem(child.getAttribute(idKey), child.getAttribute(nameKey), parseDescription(child));
		      item.setType(contentType);
		      topItem.getData().append(item);
		      item.setParent(topItem.getData());
		    }			    
	  }
	  break;
	case 3:
	    //news
	    lastResponseType = 3;	    		    	  
	    topItem.getData();
		  for(int j = 0;j < node.getCount();j++){
		    AttributeNode child = node.getElement(j);
		    if (child != null) {
		      NewsItem item = new NewsItem(child.getAttribute(idKey), child.getAttribute(nameKey), child.getText());
		      item.setType(contentType);
		      item.setKind(child.getAttribute(typeKey));
		      topItem.getData().append(item);
		      item.setParent(topItem.getData());
		    }			    
		  }
		  break;
	case 4:
	    //favstock
	    lastResponseType = 4;	    		    	  
	    topItem.getData();
		  for(int j = 0;j < node.getCount();j++){
		    AttributeNode child = node.getElement(j);
		    if (child != null) {
		      MenuItem item = new LabeledItem(child.getAttribute(idKey), child.getAttribute(buyKey),child.getAttribute(sellKey), topItem.getData());
		      item.setType(contentType);
		      topItem.getData().append(item);
		      item.setParent(topItem.getData());
		    }			    
		  }
		  break;
		  
	case 6:
	case 12:
	case 13:
	case 14:
	  //menu
	  lastResponseType = 6;
	  topItem.getData();
	  
	  for(int j = 0;j < node.getCount();j++){
	    AttributeNode child = node.getElement(j);
	    if (child != null) {
		MenuItem item = new MenuItem(child.getAttribute(idKey), child.getAttribute(nameKey), topItem.getData());
		item.setType(contentType);
		topItem.getData().append(item);
		item.setContent(parseDescription(child));
		item.setSubtitle(child.getAttribute("subtitle"));
		item.setParent(topItem.getData());
		item.setIcon("1".equals(child.getAttribute("icon")));
	    }
	  }
	  break;
	default:				
	  //general
	  lastResponseType = 0;
	  topItem.getData();
	  for(int j = 0;j < node.getCount();j++){
	    AttributeNode child = node.getElement(j);
	    if (child != null) {
	      MenuItem item = new MenuItem(child.getAttribute(idKey),child.getAttribute(nameKey));
	      String serviceTypeStr = child.getAttribute(serviceTypeKey);
	      item.setContent(parseDescription(child));
	      item.setActions(parseActions(child));
	      item.setType(contentType);
	      item.setSubtitle(child.getAttribute("subtitle"));
	      item.setIcon("1".equals(child.getAttribute("icon")));
	      if (serviceTypeStr != null) {
	    	  // serviceType overrides the content type on the item only. With type="5" and
	    	  // serviceType="9", the item gets type 9 while the screen type stays 0.
	    	  item.setType(Integer.parseInt(serviceTypeStr));
	      }
	      topItem.getData().append(item);
	      item.setParent(topItem.getData());
	    }			    
	  }
	}
      }
    }		  		
    byteStream.close();
    ((MenuItem)topItem).setResponseType(lastResponseType);	
    return lastResponseType;
  }  
  
  /**
   * Only children named action are used, each becoming a ResultEntry whose type attribute must be
   * numeric. Returns an empty Vector when there are none.
   */
  private static Vector parseActions(AttributeNode topNode) {
    Vector actions = new Vector();
    for(int i = 0;i < topNode.getCount();i++){
      AttributeNode node = topNode.getElement(i);
      if (node != null) {
	if (actionKey.equals(node.getName())) {
	  actions.addElement(
			 new ResultEntry(node.getAttribute(idKey),
					  node.getAttribute(nameKey),
					  Integer.parseInt(node.getAttribute(typeKey)),
					  node.getAttribute(param1Key),
					  node.getAttribute(param2Key),
					  node.getAttribute(msgKey)));		      
	}
      }
    }
    return actions;
  }
  
  /**
   * Concatenates the text of every desc child in order. Two desc children "ab" and "cd" give
   * "abcd", and no desc children give an empty string.
   */
  private static String parseDescription(AttributeNode topNode) {
    String description = "";
    for(int i = 0;i < topNode.getCount();i++){
      AttributeNode node = topNode.getElement(i);
      if (node != null) {
	if (descKey.equals(node.getName())) {
    description = description + node.getText();
	}
      }
    }
    return description;
  }
  
  /**
   * Uses the same para and img handling as the text branch of parseResponse, but applies it inside
   * each desc child of a game entry.
   */
  private static void parseDescParts(Category c, AttributeNode topNode) {
    for(int i = 0;i < topNode.getCount();i++){
      AttributeNode node = topNode.getElement(i);
      if (node != null) {
	if (descKey.equals(node.getName())) {
	  for(int k = 0;k < node.getCount();k++){
	    Object child = node.getNode(k);
	    if(child instanceof AttributeNode){
	      AttributeNode childNode = (AttributeNode)child;
	      if(childNode.getName().equals(paraKey))
		c.addString(childNode.getText());
	      else if(childNode.getName().equals(imgKey)){
		String name = childNode.getText();
		c.addSlot(new ImageSlot(name));
	      }
	    }else
	      c.addString(node.getText());
	  }
	}
      }
    }
  }

  /**
   * Walks the linked list from the head through getNext and returns the first node whose id equals
   * the given id, or null. Every node is cast to MenuItem.
   */
  public static MenuItem findItem(NodeList data,String id) {
    ScreenLink current = data.getHead();
    while (current != null) {
      if (((MenuItem)current).getId().equals(id)) {
  		return (MenuItem)current;
      }
      current = current.getNext();
    }
    return null;
  }
  
  public static ResponseParser getInstance() {
    if (instance== null) {
      instance = new ResponseParser();
    }
    return instance;
  }
  
  /**
   * Returns three strings: [0] is the numeric err_code, [1] is ret_type (defaulting to "0" when
   * absent) and [2] is err_msg.
   */
  public static String[] parseResult(byte[] responseBytes) throws IOException {
	  String[] result = new String[3];
	  ByteArrayInputStream byteStream = new ByteArrayInputStream(responseBytes); 	
	  AttributeNode topNode = XmlParser.parse(byteStream,org.felix.framework.core.ParserConfig.DEFAULT).getChild(rootKey);
	  AttributeNode node = null;
	  String errCode;
	  node = topNode.getChild(apiKey);
	  errCode = node.getAttribute("ret_type");
	  if (errCode == null)
		  errCode = "0";
	  // Going through parseInt normalizes the code, so "007" becomes "7", and a non-numeric code
	  // throws NumberFormatException.
	  int err = Integer.parseInt(node.getChild("err_code").getText());
	  result[0] = ""+err;
	  result[1]=errCode;
	  result[2] = node.getChild("err_msg").getText();
	  return result;
  }
  
}
