package unnamed;

/**
 * Runs one HttpTask request on its own thread. Any failure marks the task done and is reported to
 * its Downloader as status 4 with the error text.
 */
final class WorkerTask implements Runnable
{
	private final HttpTask task;

	WorkerTask(HttpTask task)
	{
		this.task = task;
	}

	public final void run()
	{
		try {
			HttpTask.execute(this.task);
		} catch(Throwable e) {
			HttpTask.markDone(this.task, true);
			HttpTask.getListener(this.task).onDownloadStatus(4, e.toString(), -1L, -1L);
		}
	}
}
