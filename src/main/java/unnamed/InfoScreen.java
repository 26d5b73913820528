/*
 * Plays one downloaded audio item and lets the user act on it. setCurrentItem fills the left menu
 * with the item's action entries, picks a MIME type from the content's file extension and starts a
 * download keyed by the item id. onApiResponse stores the bytes when that id comes back, and
 * startPlayback builds a Player over them in memory. paintAll draws the titles, the navigation
 * marks and either a time progress bar or, for about a second after a volume key, a volume bar.
 * Choosing a menu entry opens a dialog whose confirming label runs the entry by its type: SMS,
 * request, URL, phone input or call.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

import com.talsavel.ibox.AppResources;
import com.talsavel.ibox.Dimens;
import com.talsavel.ibox.ScreenNavigator;
import com.talsavel.ibox.ServerUrls;
import com.talsavel.ibox.SettingsStore;
import org.felix.framework.core.Engine;
import org.felix.framework.core.ImageResource;
import org.felix.framework.core.GraphicsContext;
import org.felix.framework.core.Localization;

public final class InfoScreen extends BaseScreen implements PlayerListener {
    /**
     * Null until startPlayback succeeds and again after releasePlayer; other code either tests it
     * or relies on catching the exception a null player throws.
     */
    private Player player;
    /**
     * 0 shows the time progress bar and play/pause icon, 1 shows the volume bar; volume keys set 1
     * and handleKey drops back to 0.
     */
    private int volumeMode = 0;
    /**
     * In microseconds as reported by the Player, 0 until an event arrives in the STARTED state
     * with a known duration; paintAll treats 0 as an empty bar.
     */
    private long mediaDuration;
    private long mediaTime;
    private ImageResource pauseIcon;
    private ImageResource playIcon;
    private ImageResource progressBackground;
    private ImageResource progressFill;
    private ImageResource volumeIcon;
    private ImageResource noteIcon;
    private ImageResource naviBackground;
    private ImageResource naviIcon;
    /**
     * -1 means not yet read from SettingsStore; after that first read, changes from volume keys
     * are clamped to 0..100.
     */
    private int volumeLevel = -1;
    private int progressPercent = 0;
    /**
     * Left edge of both bars; the constructor centres it on the fill image, and 32 remains if an
     * image fails to load.
     */
    private int progressX = 32;
    /**
     * Top of the bar row and the base for the text and navigation marks drawn above it;
     * updateLayout recomputes it from the screen height.
     */
    private int barY = 150;
    /**
     * Width of the blue fill image, used to scale the volume bar.
     */
    private int progressWidth = 0;
    /**
     * Tracks whether playback is stopped; chooses the play or pause icon and what the play keys
     * do.
     */
    private boolean paused = true;
    /**
     * Time of the last volume key, compared by handleKey to leave volume mode.
     */
    private long lastKeyTime;
    /**
     * Downloaded media bytes, kept so startPlayback can build a fresh Player, as it does to replay
     * at end of media.
     */
    private byte[] mediaData;
    /**
     * Entry chosen from the left menu, held until a dialog label runs it; types 4 and 5 still need
     * it later in onInputSubmitted.
     */
    private ResultEntry selectedAction = null;
    /**
     * Empty when the extension is not recognised; passed to Manager.createPlayer as the content
     * type.
     */
    private String mimeType = "";

    public InfoScreen(int width, int height) {
        super(width, height);

        // A failed image load ends the block, leaving later images null and progressWidth and
        // progressX at their defaults.
        try {
            this.pauseIcon = new ImageResource("/pl_pause.png");
            this.playIcon = new ImageResource("/pl_play.png");
            this.progressBackground = new ImageResource("/pl_progress_gray.png");
            this.progressFill = new ImageResource("/pl_progress_blue.png");
            this.volumeIcon = new ImageResource("/volume.png");
            this.noteIcon = new ImageResource("/micon.png");
            this.naviBackground = new ImageResource("/pl_navibg.png");
            this.naviIcon = new ImageResource("/pl_navi.png");
            this.progressWidth = this.progressFill.getWidth();
            // Centres the bars: on a 480 wide screen with a 200 wide fill image, progressX is 240
            // - 100 = 140.
            this.progressX = this.getWidth() / 2 - this.progressFill.getWidth() / 2;
        } catch (Exception e) {
            ;
        }

        this.getMenuBar().setRightKey(BaseScreen.backSoftKey);
        this.getMenuBar().getRightKey().setVisible(true);
    }

    public final void updateLayout() {
        // Places the bar 45 pixels above the bottom row spacing; until this runs barY keeps its
        // default of 150.
        this.barY = this.height - Dimens.rowSpacing - 45;
    }

    private boolean startPlayback() {
        try {
            // Releases any previous player first so only one exists; releasePlayer also zeroes the
            // times and sets paused.
            this.releasePlayer();
            if(this.mediaData == null) {
                return false;
            } else {
                // Plays from memory rather than from a locator, so the same bytes can be replayed
                // without another download.
                this.player = Manager.createPlayer(new ByteArrayInputStream(this.mediaData), this.mimeType);
                this.player.addPlayerListener(this);
                this.player.realize();
                // Zero steps only applies the level to the new player; on the first call this
                // loads the saved level from SettingsStore.
                this.adjustVolume(0);
                this.player.start();
                // The host's player sends no STARTED or STOPPED events, so the flag follows the calls.
                this.paused = false;
                return true;
            }
        } catch (Throwable e) {
            // Any failure while creating, realizing or starting the player shows a localized error
            // dialog and returns false.
            this.showDialog(Localization.get("ERROR"), this.blankCommand, BaseScreen.backSoftKey);
            return false;
        }
    }

    /**
     * Pauses without releasing: a stopped Player keeps its media time, so the play keys can resume
     * it with start(). With no player the NullPointerException is caught and ignored.
     */
    private void stopPlayer() {
        try {
            this.player.stop();
        } catch (Exception e) {
            ;
        }

    }

    /**
     * Drops the player and hints the garbage collector; the media bytes stay in mediaData.
     */
    public final void release() {
        this.releasePlayer();
        System.gc();
    }

    /**
     * Hands elapsedMs to the base class, then refreshes mediaTime from the player so paintAll
     * shows the current position.
     */
    public final void handleKey(int elapsedMs) {
        super.handleKey(elapsedMs);
        if(this.player != null) {
            this.updateMediaProgress();
        }
        // leave volume mode one second after the last volume key
        if(this.lastKeyTime + 1000L < System.currentTimeMillis()) {
            // For example, a volume key at time T keeps the volume bar until the first call after
            // T + 1000 ms.
            this.volumeMode = 0;
        }

    }

    private void updateMediaProgress() {
        if(this.player != null) {
            // Microseconds, the unit formatTime expects.
            this.mediaTime = this.player.getMediaTime();
        }

    }

    /**
     * Turns microseconds into minutes and zero-padded seconds: 125,000,000 is 125 s, that is 2
     * minutes and 5 seconds, so "2:05"; there is no hours field, so 75 minutes prints as "75:00".
     */
    private static String formatTime(long micros) {
        long totalSeconds = micros / 1000000L;
        long minutes = totalSeconds / 60L;
        long seconds;
        String text;
        // Seconds under 10 get a leading zero so 2:05 is not shown as 2:5.
        if((seconds = totalSeconds - minutes * 60L) < 10L) {
            text = (new StringBuffer()).append(minutes).append(":0").append(seconds).toString();
        } else {
            text = (new StringBuffer()).append(minutes).append(":").append(seconds).toString();
        }

        return text;
    }

    /**
     * Tears down the player in two guarded steps so a failing stop() cannot prevent deallocate and
     * close. With no player both steps throw and are ignored, and the times and paused flag are
     * reset in every case.
     */
    private void releasePlayer() {
        try {
            this.player.stop();
        } catch (Exception e) {
            ;
        }

        try {
            this.player.deallocate();
            this.player.close();
            // The field is cleared only once close has returned.
            this.player = null;
        } catch (Exception e) {
            ;
        }

        // Zeroed times make paintAll draw 0:00 for both times and an empty bar.
        this.mediaDuration = 0L;
        this.mediaTime = 0L;
        this.paused = true;
        System.gc();
    }

    /**
     * Moves the volume by steps * 10 within 0..100 and saves it through SettingsStore. The first
     * call that finds a VolumeControl only loads the saved level and ignores steps. Example: level
     * 95 with +1 gives 105, clamped to 100; level 5 with -1 gives -5, clamped to 0.
     */
    private void adjustVolume(int steps) {
        if(this.player == null) {
            return;
        }

        // Players without a VolumeControl leave volumeLevel unchanged.
        VolumeControl control = (VolumeControl)this.player.getControl("VolumeControl");
        if(control != null) {
            if(this.volumeLevel == -1) {
                this.volumeLevel = SettingsStore.getInstance().getVersion();
            } else if(this.volumeLevel + steps * 10 < 0) {
                this.volumeLevel = 0;
            } else if(this.volumeLevel + steps * 10 > 100) {
                this.volumeLevel = 100;
            } else {
                this.volumeLevel += steps * 10;
            }

            control.setLevel(this.volumeLevel);
            // Saved on every change, so a new InfoScreen, which starts at -1, picks up this level.
            SettingsStore.getInstance().setVersion(this.volumeLevel);
        }

    }

    /**
     * Keeps paused and mediaDuration in step with the player's state after each event, alongside
     * the calls that set paused directly.
     */
    public final void playerUpdate(Player player, String event, Object eventData) {
        // After a deviceAvailable event the player is released, and the play keys build a new one
        // from mediaData.
        if("deviceAvailable".equals(event)) {
            this.releasePlayer();
        }

        // 300 and 400 are the values of Player's PREFETCHED and STARTED state constants.
        switch(player.getState()) {
        case 300:
            this.paused = true;
            // At end of media the item is replayed from the kept bytes, so playback loops until it
            // is paused or released.
            if(!event.endsWith("stopped") && "endOfMedia".equals(event)) {
                this.releasePlayer();
                this.startPlayback();
            }
            break;
        case 400:
            long duration;
            // -1 is Player.TIME_UNKNOWN; in that case the previous duration, 0 after a release, is
            // kept.
            if((duration = player.getDuration()) != -1L) {
                this.mediaDuration = duration;
            }

            this.paused = false;
        }

    }

    /**
     * Draws back to front: background, note icon, titles, navigation marks and the bar row, then
     * the downloader and dialog over them.
     */
    public final void paintAll(GraphicsContext painter) {
        super.paintBasic(painter, true);
        painter.fillGradient(657152, 16746753, 0, Dimens.rowHeight, this.width, this.height - Dimens.rowHeight - Dimens.rowSpacing, false);
        // The top background image is optional; the clip is opened to the whole screen before it
        // is drawn.
        if(((AppResources)Engine.getInstance().getFontSet()).bgrTopImage != null) {
            painter.setClip(0, 0, Engine.getInstance().getWidth(), Engine.getInstance().getHeight());
            painter.drawImage(((AppResources)Engine.getInstance().getFontSet()).bgrTopImage, Engine.getInstance().getWidth() / 2, Dimens.rowHeight, 17);
        }

        painter.drawImage(this.noteIcon, this.width / 2, this.height - Dimens.rowSpacing - 220, 17);
        painter.setFont(((AppResources) Engine.getInstance().getFontSet()).getFont());
        painter.setColor(16777215);
        // Text stacks upward from just above the navigation background: the subtitle is the lowest
        // line and the title sits above it, each drawn only when non-empty.
        int textY = this.barY - this.naviBackground.getHeight() - ((AppResources) Engine.getInstance().getFontSet()).getFont().getFontHeight() - 5;
        String text;
        if(((TitledItem)this.currentItem).getSubtitle() != null && ((TitledItem)this.currentItem).getSubtitle().length() > 0) {
            text = ((TitledItem)this.currentItem).getSubtitle();
            painter.drawString(text, 10, textY, 20);
            textY -= ((AppResources) Engine.getInstance().getFontSet()).getFont().getFontHeight() + 5;
        }

        if(((TitledItem)this.currentItem).getTitle() != null && ((TitledItem)this.currentItem).getTitle().length() > 0) {
            text = ((TitledItem)this.currentItem).getTitle();
            painter.drawString(text, 10, textY, 20);
            textY -= ((AppResources) Engine.getInstance().getFontSet()).getFont().getFontHeight();
        }

        painter.drawImage(this.naviBackground, this.getWidth() / 2 - this.naviBackground.getWidth() / 2, this.barY - this.naviBackground.getHeight() - 1, 20);
        // Each navigation mark is an 11 by 7 clip window over naviIcon; shifting the image left by
        // 0, 11, 22 or 33 pixels shows a different slice. The left mark shows slice 0 when a next
        // item exists and slice 1 otherwise; the right mark shows slice 2 or 3 depending on the
        // previous item.
        if(this.currentItem != null) {
            painter.setClip(this.getWidth() / 2 - 30, this.barY - 20, 11, 7);
            if(this.currentItem.getNext() != null) {
                painter.drawImage(this.naviIcon, this.getWidth() / 2 - 30, this.barY - 20, 20);
            } else {
                painter.drawImage(this.naviIcon, this.getWidth() / 2 - 30 - 11, this.barY - 20, 20);
            }

            painter.setClip(this.getWidth() / 2 + 20, this.barY - 20, 11, 7);
            if(this.currentItem.getPrevious() != null) {
                painter.drawImage(this.naviIcon, this.getWidth() / 2 + 20 - 22, this.barY - 20, 20);
            } else {
                painter.drawImage(this.naviIcon, this.getWidth() / 2 + 20 - 33, this.barY - 20, 20);
            }
        }

        // The clip is reset after the navigation marks so the bar row is not cut off.
        painter.setClip(0, 0, this.getWidth(), this.getHeight());
        if(this.volumeMode == 0) {
            // Elapsed time goes left of the bar and total time to its right; the fill is a clip of
            // the blue image drawn over the gray one.
            text = formatTime(this.mediaTime);
            painter.drawString(text, this.progressX - 3, this.barY, 24);
            text = formatTime(this.mediaDuration);
            painter.drawString(text, this.getWidth() / 2 + this.progressFill.getWidth() / 2 + 3, this.barY, 20);
            painter.drawImage(this.progressBackground, this.progressX, this.barY, 20);
            // Percent filled: 0 with no duration yet, 100 if the duration is unknown, otherwise
            // elapsed * 100 / duration. 30 s of 120 s gives 25, so the clip shows a quarter of the
            // bar.
            if(this.mediaDuration == 0L) {
                this.progressPercent = 0;
            } else if(this.mediaDuration == -1L) {
                this.progressPercent = 100;
            } else {
                this.progressPercent = (int)(this.mediaTime * 100L / this.mediaDuration);
            }

            // Capped at 100 so a media time past the reported duration cannot overdraw the bar.
            if(this.progressPercent >= 100) {
                this.progressPercent = 100;
            }

            painter.setClip(this.progressX, this.barY, this.progressBackground.getWidth() * this.progressPercent / 100, this.progressBackground.getHeight());
            painter.drawImage(this.progressFill, this.progressX, this.barY, 20);
            painter.setClip(0, 0, this.getWidth(), this.getHeight());
            // The pause icon shows while playing and the play icon while paused, matching what the
            // play keys will do next.
            if(!this.paused) {
                painter.drawImage(this.pauseIcon, this.getWidth() / 2 - this.pauseIcon.getWidth() / 2 + 1, this.barY - this.naviBackground.getHeight() + 10, 20);
            } else {
                painter.drawImage(this.playIcon, this.getWidth() / 2 - this.pauseIcon.getWidth() / 2 + 1, this.barY - this.naviBackground.getHeight() + 10, 20);
            }
        } else {
            // Volume mode draws - and + at the bar ends and fills to volumeLevel percent of the
            // fill image's width; level 50 on a 200 wide image clips to 100 pixels.
            painter.drawString("-", this.progressX - 3, this.barY, 24);
            painter.drawString("+", this.getWidth() / 2 + this.progressFill.getWidth() / 2 + 3, this.barY, 20);
            painter.drawImage(this.progressBackground, this.progressX, this.barY, 20);
            painter.setClip(this.progressX, this.barY, this.progressWidth * this.volumeLevel / 100, this.progressBackground.getHeight());
            painter.drawImage(this.progressFill, this.progressX, this.barY, 20);
            painter.setClip(0, 0, this.getWidth(), this.getHeight());
            painter.drawImage(this.volumeIcon, this.getWidth() / 2 - this.pauseIcon.getWidth() / 2 - 2, this.barY - this.naviBackground.getHeight() + 8, 20);
        }

        // Painted last so the download progress and any dialog lie over the player.
        if(this.downloader != null && this.downloader.isVisible()) {
            this.downloader.paint(painter);
        }

        if(this.dialogShown && this.dialog != null) {
            this.dialog.paint(painter);
        }

    }

    /**
     * While downloader exists, meaning a download is running, keys go only to it and only when it
     * is visible.
     */
    public final void onKeyPressed(int keyCode) {
        if(this.downloader != null) {
            if(this.downloader.isVisible()) {
                this.downloader.handleCode(keyCode);
            }
        } else {
            // With a dialog open, key -16 is resent to the engine as -32 and every other key goes
            // to the dialog.
            if(this.dialogShown && this.dialog != null) {
                if(keyCode == -16) {
                    Engine.getInstance().sendKey(-32);
                } else {
                    this.dialog.handleKey(keyCode);
                }

            } else {
                // Groups of key codes share one action each: play/pause, volume down, previous
                // item, next item and volume up.
                switch(keyCode) {
                case -4194304:
                case -16384:
                case -16:
                    if(this.dialogShown) {
                        Engine.getInstance().sendKey(-32);
                        return;
                    }
                    // The play keys do nothing while the volume bar is shown.
                    if(this.volumeMode == 0) {
                        // Paused with no player, a fresh one is built from mediaData. With a
                        // player in state 300, as after stopPlayer, start() resumes from its kept
                        // position. Other states are ignored.
                        if(this.paused) {
                            if(this.player == null) {
                                this.startPlayback();
                            } else if(this.player.getState() == 300) {
                                try {
                                    this.player.start();
                                    this.paused = false;
                                } catch (MediaException e) {
                                    this.showDialog(Localization.get("ERROR"), this.blankCommand, BaseScreen.backSoftKey);
                                }
                            }
                        } else {
                            // Pausing keeps the player so its position survives.
                            this.stopPlayer();
                            this.paused = true;
                        }
                    }
                    break;
                case -131072:
                case -2:
                    // Each volume key shows the volume bar and restarts the one-second timer
                    // checked in handleKey.
                    this.volumeMode = 1;
                    this.adjustVolume(-1);
                    this.lastKeyTime = System.currentTimeMillis();
                    break;
                case -8:
                    // Moving to another item runs setCurrentItem, which starts that item's
                    // download; the old player is only released when startPlayback runs for the
                    // new bytes.
                    if(this.currentItem.getPrevious() != null) {
                        this.currentItem = (MenuItem)this.currentItem.getPrevious();
                        this.setCurrentItem(this.currentItem);
                    }
                    break;
                case -4:
                    System.out.println(this.currentItem.getNext());
                    if(this.currentItem.getNext() != null) {
                        this.currentItem = (MenuItem)this.currentItem.getNext();
                        this.setCurrentItem(this.currentItem);
                    }
                    break;
                case -2048:
                case -1:
                    this.volumeMode = 1;
                    this.adjustVolume(1);
                    this.lastKeyTime = System.currentTimeMillis();
                    break;
                default:
                    break;
                }

            }
        }
    }

    public final void onKeyReleased(int keyCode) {
    }

    /**
     * Two kinds of event arrive: a BaseItem from the left menu chooses an action and opens a
     * dialog, and a Label from that dialog either runs the chosen action or closes it.
     */
    public final void handleEvent(Event event) {
        if(event.getSource() instanceof BaseItem) {
            IndexedItem indexed;
            // The IndexedItem carries the position set by setCurrentItem, which indexes back into
            // the same item's action vector.
            int index = (indexed = (IndexedItem)((BaseItem)event.getSource()).getDataObject()).getIndex();
            this.selectedAction = (ResultEntry)this.currentItem.getActions().elementAt(index);
            String text;
            text = indexed.toString();
            // An entry's message replaces the menu text. With a message and a type of 0 or less
            // the dialog only informs and offers continue; otherwise a yes/no dialog asks before
            // running the entry.
            if(this.selectedAction.getMessage() != null) {
                text = this.selectedAction.getMessage();
                if(this.selectedAction.getType() <= 0) {
                    this.showDialog(text, this.blankCommand, BaseScreen.continueCommand);
                    return;
                }
            }

            this.showDialog(text, BaseScreen.yesCommand, BaseScreen.noCommand);
        } else {
            if(event.getSource() instanceof Label) {
                // Ids 0 and 11 run the chosen action; ids 2, 10, 12 and 13 close the dialog, or
                // leave the screen if none is shown; other ids are ignored.
                switch(((Label)event.getSource()).getId()) {
                case 0:
                case 11:
                    if(this.selectedAction != null) {
                        // Type 2 clears the selection right after its request; types 4 and 5 keep
                        // it because onInputSubmitted reads its parameters once the input arrives.
                        switch(this.selectedAction.getType()) {
                        case 1:
                            this.sendSms(this.selectedAction.getParam1(), this.selectedAction.getParam2());
                            break;
                        case 2:
                            this.submitRequest(this.currentItem.getId(), this.selectedAction.getAction(), (new StringBuffer()).append("").append(this.currentItem.getType()).toString(), this.selectedAction.getParam1(), this.selectedAction.getParam2(), this);
                            this.selectedAction = null;
                            break;
                        case 3:
                            openPlatformUrl(this.selectedAction.getParam1());
                            break;
                        case 4:
                            this.requestPhoneInput(4, this);
                            break;
                        case 5:
                            this.requestPhoneInput(5, this);
                            break;
                        case 6:
                            callPhone(this.selectedAction.getParam2());
                            break;
                        default:
                        }
                    }

                    // The dialog is closed after any type, including ones not listed.
                    this.restoreScreen();
                    return;
                case 2:
                case 10:
                case 12:
                case 13:
                    if(this.dialogShown) {
                        this.restoreScreen();
                        return;
                    }

                    // Without a dialog, these labels leave the screen through ScreenNavigator.
                    ScreenNavigator.getInstance().popScreen(true, 0);
                    return;
                default:
                    return;
                }
            }

        }
    }

    /**
     * Rebuilds the action list from the item's entries, storing each position so handleEvent can
     * find the entry again. Then starts the media download with input disabled until
     * onApiResponse.
     */
    public final void setCurrentItem(MenuItem item) {
        super.setCurrentItem(item);
        this.setMarqueeText(item.toString());
        Vector entries = item.getActions();
        // The left menu is cleared before adding, so entries from the previously shown item do not
        // pile up.
        this.getMenuBar().setLeftKey(this.blankCommand);
        if(this.getMenuBar().getLeftMenu() != null) {
            this.getMenuBar().getLeftMenu().items.clear();
        }

        for(int i = 0; i < entries.size(); ++i) {
            ResultEntry entry = (ResultEntry)entries.elementAt(i);
            this.getMenuBar().show(new BaseItem(new IndexedItem(i, entry.getLabel())), true);
        }

        if(this.downloader == null) {
            this.downloader = Downloader.getInstance(this);
        }

        this.downloader.setVisible(true);
        this.getMenuBar().setEnabled(false);
        // Any dialog is dropped and the downloader starts at 1 percent, segment 1.
        this.dialogShown = false;
        this.downloader.firePercentChanged(1);
        this.downloader.currentSegment = 1;
        // Request parameters: the item's id and type, the copy id from SettingsStore, and index,
        // width and height fixed at "0".
        Hashtable params = new Hashtable();
        params.put("id", item.getId());
        params.put("copy_id", SettingsStore.getInstance().getSettingValue());
        params.put("type", (new StringBuffer()).append("").append(item.getType()).toString());
        params.put("index", "0");
        params.put("width", "0");
        params.put("height", "0");
        String fileName;
        String mime;
        // Blank content names and names shorter than 4 characters get no MIME type. Otherwise the
        // text after the last '.' is lowercased: "Song.MP3" gives mp3 and audio/mpeg, "x.mid"
        // gives audio/midi, and any other extension gives an empty type.
        if((fileName = item.getContent()) != null && !"".equals(fileName.trim()) && fileName.length() >= 4) {
            int dotIndex;
            if((dotIndex = fileName.lastIndexOf(46)) >= 0) {
                String extension = fileName.substring(dotIndex + 1).toLowerCase();
                if("mid".equals(extension) || "midi".equals(extension)) {
                    mime = "audio/midi";
                } else if("amr".equals(extension)) {
                    mime = "audio/amr";
                } else if("mp3".equals(extension)) {
                    mime = "audio/mpeg";
                } else {
                    mime = "";
                }
            } else {
                mime = "";
            }
        } else {
            mime = "";
        }

        this.mimeType = mime;
        // The item id is also the request id that onApiResponse receives back.
        this.downloader.download(item.getId(), ServerUrls.resourceBaseUrl, "POST", true, true, params);
    }

    /**
     * Handles the end of the download started by setCurrentItem.
     */
    public final void onApiResponse(String requestId, int status, byte[] data) {
        super.onApiResponse(requestId, status, data);
        // Statuses 3 and 5 do nothing here, 7 delivers the media, and any other status shows a
        // localized network error.
        switch(status) {
        case 3:
        case 5:
            break;
        case 7:
            // The bytes are used only if they belong to the item still shown; a late response for
            // an item already left is dropped.
            if(requestId.equals(this.currentItem.getId())) {
                this.mediaData = data;
                this.startPlayback();
            }
            break;
        default:
            this.showDialog(Localization.get("NET_ERROR"), this.blankCommand, BaseScreen.backSoftKey);
        }

        // Reached for every status: the downloader is dropped and the menu re-enabled, so
        // onKeyPressed routes keys to the screen again.
        this.downloader = null;
        this.getMenuBar().setEnabled(true);
    }

    /**
     * Receives the text asked for by requestPhoneInput, tagged with action type 4 or 5.
     */
    public final void onInputSubmitted(int requestCode, String input) {
        // Puts the engine canvas back on the display before acting on the input.
        Display.getDisplay(Engine.getInstance().getMidlet()).setCurrent(Engine.getInstance().getCanvas());
        switch(requestCode) {
        case 4:
            // Type 4 sends an SMS whose first argument is param1, a space and the input; param2 is
            // passed unchanged.
            this.sendSms((new StringBuffer()).append(this.selectedAction.getParam1()).append(" ").append(input).toString(), this.selectedAction.getParam2());
            break;
        case 5:
            if(this.selectedAction != null) {
                // Type 5 submits the same request as type 2 with the input as an extra argument,
                // then clears the selection.
                this.submitRequest(this.currentItem.getId(), this.selectedAction.getAction(), (new StringBuffer()).append("").append(this.currentItem.getType()).toString(), this.selectedAction.getParam1(), this.selectedAction.getParam2(), this, input);
            }

            this.selectedAction = null;
        default:
        }
    }

    /**
     * Pauses playback, keeping the player and its position.
     */
    public final void stop() {
        this.stopPlayer();
    }
}
