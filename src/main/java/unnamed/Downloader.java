/*
 * Runs HTTP requests one at a time through a single reused HttpTask, queueing requests that arrive
 * while it is busy, and draws a progress bar with status text. Callers get the shared instance
 * from getInstance, which also makes the given screen the listener. enqueueDownload fills in
 * default parameters and then either starts the task or queues the request, and tick starts the
 * next queued request once the task is done. The task reports to onDownloadStatus, which updates
 * the bar and passes results, tagged with the request key, to the listener's onApiResponse.
 */
package unnamed;

import com.talsavel.ibox.AppResources;
import com.talsavel.ibox.Dimens;
import com.talsavel.ibox.IBOX;
import com.talsavel.ibox.SettingsStore;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import org.felix.framework.core.Engine;
import org.felix.framework.core.GraphicsContext;
import org.felix.framework.core.ImageResource;
import org.felix.framework.core.Localization;

public final class Downloader
{
	/**
	 * Single shared instance, created lazily by getInstance.
	 */
	static Downloader instance;	

	private HttpTask worker;

	private String statusText = "";

	private int width;
	private int height;
	private int percent;
	/**
	 * Progress drawn by paint: -1 while connecting, 0 once loading starts, then the highest
	 * percent reported, so the bar never moves back within a request.
	 */
	private int barValue;

	private long startTime = -1L;
	private int barTop;
	private int barY;
	
	private int segments = 1;
	public int currentSegment = 1;
	private int barSegmentWidth = 0;

	private ImageResource bgImage;
	private ImageResource barImage;

	private boolean visible = true;
	private int barWidth;
	private int barHeight;
	private Vector queue;
	private String key;
	private BaseScreen listener;
	private boolean cancelled = false;

	public final Vector getQueue()
	{
		return queue;
	}

	private Downloader()
	{
		queue = new Vector(5);
		try
		{
			bgImage = new ImageResource("/loadbg.png");
			barImage = new ImageResource("/loadbar.png");
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		width = Engine.getInstance().getWidth();
		height = Engine.getInstance().getHeight();
		barTop = 0;
		barY = height - Dimens.rowSpacing + 2;
		barWidth = width - 50;
		barHeight = ((AppResources) Engine.getInstance().getFontSet()).getFont().getFontHeight() + 2;
		// With segments at 1, a segment spans the whole bar, which is 50 pixels narrower than the
		// screen.
		barSegmentWidth = barWidth / segments;		
	}

	public final void download(String key, String url, String method, boolean acceptGzip, boolean show, Hashtable params)
	{		
		downloadQueued(key, url, method, acceptGzip, show, params, true);
	}	

	private void reset(String key, boolean show, boolean async)
	{
		visible = show;
		this.key = key;
		statusText = Localization.get("DL_CONNECTING");
		cancelled = false;
		percent = -1;
		barValue = -1;
		
	}
	
	public final void downloadQueued(String key, String url, String method, boolean acceptGzip, boolean show, Hashtable params, boolean addToQueue)
	{
		enqueueDownload(key, url, method, acceptGzip, show, params, addToQueue, false);
	}

	public final void enqueueDownload(String key, String url, String method, boolean acceptGzip, boolean show, Hashtable params, boolean addToQueue, boolean async)
	{
		// Each default is added only when the caller left that key out, so caller values such as
		// copy_id or version win; a null params gets none of these defaults.
		if(params != null && !params.containsKey("copy_id"))
		{
			params.put("copy_id", SettingsStore.getInstance().getSettingValue());
		}
		if(params != null && !params.containsKey("build_type"))
		{
			params.put("build_type", ((IBOX)Engine.getInstance().getMidlet()).getBuildId());
		}
		if(params != null && !params.containsKey("version"))
		{
			params.put("version", ((IBOX)Engine.getInstance().getMidlet()).getVersion());
		}
		if(params != null && !params.containsKey("appid"))
		{
			String appProperty = ((IBOX)Engine.getInstance().getMidlet()).getAppProperty("AppID");
			params.put("appid", appProperty == null ? "IBOX" : appProperty);
		}
		// While the task is still running, the request waits in the queue with its params already
		// filled, and tick starts it later.
		if(worker != null && !worker.isDone())
		{
			queue.addElement(new QueuedRequest(this, key, url, method, acceptGzip, show, params, addToQueue, async));
			return;
		}
		reset(key, show, async);
		if(params == null)
		{
			params = new Hashtable();			
		}
		startLoad(url, method, params, acceptGzip, async);
	}

	public final void tick(int delta)
	{
		// At most one queued request starts per tick, oldest first, and only once the task is
		// done.
		if(queue.size() > 0 && (worker == null || worker.isDone()))
		{
			QueuedRequest queuedRequest = (QueuedRequest)queue.elementAt(0);
			queue.removeElementAt(0);
			reset(queuedRequest.name, queuedRequest.showProgress, queuedRequest.async);
			startLoad(queuedRequest.url, queuedRequest.method, queuedRequest.params, queuedRequest.acceptGzip, queuedRequest.async);
		}
		if(worker != null)
		{
			worker.setTimeout(delta);
		}
		
		if(startTime != -1L && System.currentTimeMillis() - startTime > 5000L)
		{
			handleCode(-64);
		}


	}

	public final void paint(GraphicsContext g) 
	{
		if(!visible) return;
		
		g.setClip(0,0,  width,height);
		g.drawImageRegion(bgImage,5, barY, barWidth, barHeight);	
		
		// Bar width in pixels: -1 shows only the completed segments, 0 adds 20% of the current
		// segment, and a percent p adds a further p × 0.8%, so 100 fills it. With a 240-pixel
		// screen the bar is 190 wide, and p = 50 gives 38 + (50 × 190 × 8) / 1000 = 38 + 76 = 114.
		if(barValue == 0)
		{
			g.drawImageRegion(barImage,5, barY, (currentSegment - 1) * barSegmentWidth + (2 * barSegmentWidth / 10), barHeight);
		}
		else
			if(barValue == -1)
			{
				g.drawImageRegion(barImage,5, barY, (currentSegment - 1) * barSegmentWidth , barHeight);
			}
		
			else			
		{
			g.drawImageRegion(barImage,5, barY, (currentSegment - 1) * barSegmentWidth + (2 * barSegmentWidth / 10) + ((barValue * barSegmentWidth << 3) / 1000), barHeight);
						
		}

		g.setClip(0,0,  width,height);
		
		g.setColor(0x444444);
		g.setFont(((AppResources) Engine.getInstance().getFontSet()).getFont());		

		g.drawString(statusText, 7, barY, 20);
		g.drawString("Hủy", width, height, 40);
	}	
	       
	/**
	 * Setting cancelled makes a later status 7 report 3 instead of handing over data.
	 */
	private synchronized void cancel()
	{
		if(worker != null)
		{
			worker.cancel();
			cancelled = true;
		}		
	}

	public final void handleCode(int actionCode) {
		 if(actionCode == -64)
		 {
			 cancel();
		 }		
		
	}
	
	/**
	 * One HttpTask is reused for every request.
	 */
	private synchronized void startLoad(String url, String method, Hashtable params, boolean acceptGzip, boolean async)
	{
		if(worker == null)
		{
		     worker = new HttpTask(url, method, params, this, async);
		}
		else
		{
			worker.configure(url, method, params, this, async);
		}
		worker.acceptGzip = acceptGzip;
		// Cleared on every start, so a request that follows a cancelled one does not inherit the
		// flag.
		cancelled = false;
		worker.start();
	}

	public final void firePercentChanged(int seg)
	{
		currentSegment = 1;
		segments = 1;
		barSegmentWidth = barWidth / segments;
		percent = 0;
	}


	public static Downloader getInstance(BaseScreen screen)
	{
		if(instance == null)
		{
			instance = new Downloader();
		}
		// Every call rebinds the listener, so results go to whichever screen asked last, even for
		// requests that screen did not start.
		instance.listener = screen;
		return instance;
	}

	public final boolean isVisible()
	{
		return visible;
	}

	public final void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	public final void onDownloadStatus(int status, String content, long total, long cur)
	{
		switch(status)
		{
			case 0:
				statusText = Localization.get("DL_CONNECTING");
				percent = -1;
				barValue = -1;
				
				break;

			case 1:
				statusText = Localization.get("DL_LOADING");
				percent = 0;
				barValue = 0;
				break;

			case 2:

				statusText = Localization.get("DL_LOADING");
				
				// total is expected to be positive; for example, cur 300 of total 1200 gives 25.
				percent = (int) (( cur * 100) / total);
				if(barValue  < percent) {
				barValue = percent;
				}
			break;

			case 3:
				listener.onApiResponse(key, 3, null);
				break;
			case 5:
			{
				// Status 5 is forwarded as it is, and it also marks the request cancelled.
				cancelled = true;
				listener.onApiResponse(key, 5, null);
				break;
				
			}
			
			case 6:
				handleCode(-64);
				break;
			case 7:
				if (!cancelled)
				{
					if (worker.getData() != null)
					{
						listener.onApiResponse(key, 7,
								worker.getData());
					}
				}
				else
				{
					listener.onApiResponse(key, 3, null);
				}
				// The bar returns to its connecting state after each completed transfer.
				barValue = -1;
				break;

			default:
				// Any other status shows the error text and passes the content's bytes to the
				// listener as status 4.
				statusText = Localization.get("DL_ERROR");
				listener.onApiResponse(key, 4, content.getBytes());
				break;
		}
	}
}
