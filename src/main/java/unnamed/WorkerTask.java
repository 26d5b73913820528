package unnamed;

/**
 * Runs one HttpTask request on its own thread. A failure of a task not yet done marks it done and
 * is reported to its Downloader as status 4 with the error text.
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
			// A task cancelled meanwhile is done already and stays silent.
			if (!this.task.isDone()) {
				HttpTask.markDone(this.task, true);
				if (HttpTask.getListener(this.task) != null) {
					HttpTask.getListener(this.task).onDownloadStatus(4, e.toString(), -1L, -1L);
				}
			}
		}
	}
}
