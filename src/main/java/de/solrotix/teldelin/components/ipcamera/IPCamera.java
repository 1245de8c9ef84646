/*
 * Shows a network camera's picture inside a Swing panel and can record the frames to disk. It
 * reads the camera in one of two ways: a continuous multipart MJPEG response, or one JPEG fetched
 * per connection at the configured frame rate. startStreaming starts a reader thread running
 * run(), which uses connect(), readLine() and readFrame(); each decoded image goes to showFrame,
 * which stamps it, keeps it for paintComponent and, while recording, hands it to an ImageSaver
 * thread. Every setting lives in the shared Settings object under the component address followed
 * by a name from propertyNames, and clone, export and delete walk that array. The volatile flags
 * streaming, connected and recording, and the readerThread reference, are shared by the Swing
 * thread and the reader thread. Stopping a recording can start an AviWriter thread over the saved
 * images.
 */
package de.solrotix.teldelin.components.ipcamera;

import de.solrotix.teldelin.components.JMenuItemCopy;
import de.solrotix.teldelin.components.JMenuItemDelete;
import de.solrotix.teldelin.components.JMenuItemExport;
import de.solrotix.teldelin.components.JMenuItemInToForeground;
import de.solrotix.teldelin.components.JMenuItemInvisible;
import de.solrotix.teldelin.components.grouppanel.GroupPanel;
import de.solrotix.teldelin.interfaces.TeldeLinComponent;
import de.teldelin.utilities.Utility;
import de.solrotix.utilities.config.Settings;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.TimerTask;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.Timer;

/**
 * The public constructor only loads the language bundle; getInstance then builds working instances
 * through the private constructor, which share that bundle, and the Runnable side is the body of
 * the reader thread.
 */
public class IPCamera extends JComponent implements TeldeLinComponent,ActionListener,MouseListener,Runnable {

    /**
     * Setting-name suffixes appended to the address to form the per-camera keys; clone, export and
     * delete iterate over this array, so a setting missing here is not copied, exported or removed
     * by them.
     */
    private static final String[] propertyNames = {"Is","Visible","isStreaming","HTTPTimeout","JPGURL",
        "MJPGURL","Authorisation","User","Password","MJPGStream","FrameRate","DoppleClick","ReconnectTime",
        "ReconnectTries","ShowTimeCode","TimeCode","TimeCodeColor","ImageStyle",
        "OffsetX","OffsetY","Record","RecordPath","RecordName","RecordOutput","MaxRecordTime",
        "RecordCompression","ShowRec","Width","Height","X","Y"};
    /**
     * Key prefix for every setting of this camera; the bare address is also the key of its display
     * name.
     */
    String address;
    private String name;
    /**
     * Buffered input of the open HTTP response; set by connect and closed and nulled by disconnect
     * or by a failed connect. It is volatile because the Swing thread can close it through
     * stopStreaming while the reader thread uses it.
     */
    private volatile DataInputStream stream;
    /**
     * Last frame to paint; null makes paintComponent draw the blue status screen instead.
     */
    private BufferedImage image = null;
    private volatile HttpURLConnection connection = null;
    /**
     * Read once at the start of run() from the MJPGStream setting; connect uses it to choose
     * between the MJPGURL and JPGURL keys.
     */
    private volatile boolean mjpgStream = false;
    /**
     * True from a successful connect until the next disconnect or failed connect; disconnect only
     * closes anything while it is set, and the record button may only show while it is set.
     */
    private volatile boolean connected = false;
    /**
     * Run flag of the reader loops; cleared by stopStreaming, and by connect once the reconnect
     * tries are used up.
     */
    private volatile boolean streaming = false;
    private volatile Thread readerThread = null;
    /**
     * Consecutive failed connects, reset to 0 on success; once it exceeds ReconnectTries,
     * streaming is switched off.
     */
    private int failCount = 0;
    /**
     * HTML shown on the blue screen; setStatus appends before the closing '</html>', so the text
     * must always contain that tag.
     */
    private String statusText = "<html><center></html>";
    Settings settings;
    private ResourceBundle bundle;
    /**
     * Both settings frames are built on first use from the popup menu and then reused;
     * resetPropertiesFrame nulls the first so the next click builds a new one.
     */
    JFrame propertiesFrame;
    JFrame recordFrame;
    private JLabel logoLabel;
    private JButton recordButton,stopButton;
    JLabel recordingLabel;
    private JProgressBar progressBar;
    /**
     * Swing timer created per recording; its first firing ends the recording through
     * actionPerformed.
     */
    private Timer recordTimer;
    /**
     * Background timer that blinks recordingLabel every 800 ms while recording; stopRecording
     * cancels it.
     */
    private java.util.Timer snapshotTimer;
    private volatile boolean recording = false;
    /**
     * Folder of the current recording, RecordPath plus the resolved recordName; each ImageSaver
     * reads it when its thread runs, and stopRecording hands it to the AviWriter.
     */
    String recordPath = "";
    private String recordName = "";
    /**
     * Frame timing of the current recording: totalTime sums the gaps in milliseconds between
     * recorded frames, frameCount counts those gaps, and lastFrameTime is the previous frame's
     * time, or 0 before the first one.
     */
    private long totalTime = 0;
    private long lastFrameTime = 0;
    private long frameCount = 0;
    /**
     * Frames per second for single-JPEG polling and the fallback rate of the AVI; run() divides
     * 1000 by it, so it has to be positive.
     */
    private int frameRate;
    /**
     * 0 scaled, 1 tiled, 2 actual size; init maps the ImageStyle setting to these values.
     */
    private int imageStyle;
    /**
     * Used only by style 2, where the image is drawn shifted left and up by these amounts.
     */
    private int offsetX,offsetY;
    /**
     * Size of the last shown frame, passed to the AviWriter as the video size.
     */
    private int frameWidth,frameHeight;
    private boolean showTimeCode;
    private String timeCodeFormat;
    private Color timeCodeColor;
    /**
     * Compression quality between 0 and 1, the percentage setting divided by 100; each ImageSaver
     * reads it.
     */
    float jpegQuality;

    /**
     * Loads the language bundle. default.lng from the class path is read first, then
     * components/IPCamera_<language>.lng, relative to the working directory, overrides its keys.
     */
    public IPCamera(Settings settings) {
        this.settings = settings;
        String name = "IPCamera";
        String language = settings.getProperty("language");
        String fileName = "components/" + name + "_" + language + ".lng";
        try {
            Properties properties = new Properties();
            InputStream is = this.getClass().getResource("/de/solrotix/teldelin/components/" +
                    name.toLowerCase() + "/default.lng").openConnection().getInputStream();
            properties.load(is);
            is.close();
            is = new FileInputStream(fileName);
            properties.load(is);
            is.close();
            // PropertyResourceBundle only takes a stream or reader, so the merged Properties are
            // written to bytes and read back.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            properties.store(baos, "");
            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
            bundle =  new PropertyResourceBundle(bais);
        } catch (Exception e) {
            // If the language file is missing or anything else fails, the bundle is built from
            // default.lng alone; if that fails too, bundle stays null.
            try (InputStream fallback = this.getClass().getResource("/de/solrotix/teldelin/components/" +
                        name.toLowerCase() + "/default.lng").openConnection().getInputStream()) {
                bundle =  new PropertyResourceBundle(fallback);
            } catch (Exception f) {
            }
        }
    }

    /**
     * Working instance: takes the shared bundle and reads the display name, which defaults to the
     * address itself. The overlay widgets and display settings only exist after init.
     */
    private IPCamera(String address,Settings settings,ResourceBundle bundle) {
        this.address = address;
        this.settings = settings;
        this.bundle = bundle;
        this.name = this.settings.getProperty(this.address,this.address);
        propertiesFrame = null;
        recordFrame = null;
    }

    /**
     * Called on the factory instance; the buttons list is not used.
     */
    @Override
    public TeldeLinComponent getInstance(ArrayList buttons,String address, Settings settings) {
        return new IPCamera(address,settings,bundle);
    }

    @Override
    public String getMenuName() {
        return bundle.getString("Popup.Name");
    }

    /**
     * Reads geometry and display settings, builds the hidden record and stop buttons, the
     * recording label and the progress bar, and starts streaming last if IsStreaming was saved.
     */
    @Override
    public void init() {
        this.addMouseListener(this);
        int x = settings.getPropertyInt(address+"X", "100");
        int y = settings.getPropertyInt(address+"Y", "100");
        int width = settings.getPropertyInt(address+"Width", "200");
        int height = settings.getPropertyInt(address+"Height", "150");
        // setSize and setLocation pass through the setBounds override; recordButton is still null
        // here, so that override skips the overlay layout and the code below places the widgets
        // itself.
        setSize(width,height);
        setLocation(x,y);
        streaming = settings.getPropertyBoolean(address+"IsStreaming", false);
        setStatus(bundle.getString("Status.StreamingNotStarted"));
        recordButton = new JButton(new ImageIcon(this.getClass().getResource("/de/solrotix/teldelin/components/ipcamera/resources/record.png")));
        recordButton.setSize(45,30);
        // The overlay buttons sit 50 px from the right edge and 35 px from the bottom; setBounds
        // repeats the same arithmetic on every resize.
        recordButton.setLocation(width-50, height-35);
        recordButton.setOpaque(false);
        recordButton.setContentAreaFilled(false);
        recordButton.addActionListener(this);
        recordButton.setVisible(false);
        add(recordButton);
        stopButton = new JButton(new ImageIcon(this.getClass().getResource("/de/solrotix/teldelin/components/ipcamera/resources/stop.png")));
        stopButton.setSize(45,30);
        stopButton.setLocation(width-50, height-35);
        stopButton.setOpaque(false);
        stopButton.setContentAreaFilled(false);
        stopButton.addActionListener(this);
        stopButton.setVisible(false);
        add(stopButton);
        recordingLabel = new JLabel(new ImageIcon(this.getClass().getResource("/de/solrotix/teldelin/components/ipcamera/resources/recording.png")));
        recordingLabel.setSize(32,13);
        recordingLabel.setLocation(10, 5);
        recordingLabel.setVisible(false);
        add(recordingLabel);
        // Range 0 to 500; stopRecording hands this bar to the AviWriter.
        progressBar = new JProgressBar(0, 500);
        // Leaves room for the buttons at the right, with a floor of 50 px: a width of 200 gives
        // 140, and a width of 100 gives 40, which is raised to 50.
        int progressWidth = width-60;
        if (progressWidth < 50) {
            progressWidth = 50;
        }
        progressBar.setSize(progressWidth,20);
        progressBar.setLocation(5, height-35);
        progressBar.setOpaque(false);
        progressBar.setValue(100);
        progressBar.setVisible(false);
        add(progressBar);
        boolean record = settings.getPropertyBoolean(address+"Record", false);
        if (!record) {
            recordButton.setVisible(false);
        }
        frameRate = settings.getPropertyInt(address+"FrameRate", "5");
        String style = settings.getProperty(address+"ImageStyle", "SCALED");
        // An unknown ImageStyle value falls back to SCALED, style 0.
        if (style.equals("SCALED")) {
            imageStyle = 0;
        } else if (style.equals("TILED")) {
            imageStyle = 1;
        } else if (style.equals("ACTUAL")) {
            imageStyle = 2;
        } else {
            imageStyle = 0;
        }
        offsetX = settings.getPropertyInt(address+"OffsetX", "0");
        offsetY = settings.getPropertyInt(address+"OffsetY", "0");
        showTimeCode = settings.getPropertyBoolean(address+"ShowTimeCode", false);
        timeCodeFormat = settings.getProperty(address+"TimeCode", "YY.MM.DD hh:mm:ss:ms");
        // The setting holds a packed RGB integer; the default 0 gives black.
        timeCodeColor = new Color(settings.getPropertyInt(address+"TimeCodeColor", "0"));
        jpegQuality = settings.getPropertyInt(address+"RecordCompression", "70");
        // A stored 70 becomes 0.7.
        jpegQuality = jpegQuality / 100.0f;
        // Hiding goes through the setVisible override, which keeps Visible=false in the settings.
        boolean visible = settings.getPropertyBoolean(address+"Visible", true);
        if (!visible) {
            setVisible(false);
        }
        // Once init has run this label is never null, so showFrame paints it over every incoming
        // frame.
        logoLabel = new JLabel("<html><center>"+
                "<i><span style=\"font-size:x-large; color:gray\">home</span>"+
                "<b><span style=\"font-size:xx-large; color:#FFAF00\">Visu</span></i></b><br>"+
                "<span style=\"font-size:medium; color:black\">www.camera-display.example</span></html>");
        logoLabel.setHorizontalAlignment(JLabel.CENTER);
        // Comes last so all widgets and fields exist before the reader thread uses them.
        if (streaming) {
            startStreaming();
        }
    }

    public final void resetPropertiesFrame() {
        propertiesFrame = null;
    }

    public final ResourceBundle getResourceBundle() {
        return bundle;
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * The change event fires before the field is set, so listeners get the old and the new name;
     * the name is stored under the bare address key.
     */
    @Override
    public void setName(String name) {
        this.firePropertyChange("name", this.name, name);
        this.name = name;
        settings.setProperty(address, this.name);
    }

    /**
     * These setters apply edited values to the running camera; they change fields only and do not
     * write Settings.
     */
    public final void setFrameRate(int newFrameRate) {
        frameRate = newFrameRate;
    }

    /**
     * Takes a percentage: 85 becomes 0.85.
     */
    public final void setJpegQuality(int newQuality) {
        jpegQuality = newQuality;
        jpegQuality = jpegQuality / 100.0f;
    }

    /**
     * Expects 0, 1 or 2 as mapped in init; paintComponent stretches the image for any other value.
     */
    public final void setImageStyle(int newStyle) {
        imageStyle = newStyle;
    }

    public final void setOffsetX(int newOffsetX) {
        offsetX = newOffsetX;
    }

    public final void setOffsetY(int newOffsetY) {
        offsetY = newOffsetY;
    }

    public final void setShowTimeCode(boolean show) {
        showTimeCode = show;
    }
    
    public final void setTimeCodeFormat(String format) {
        timeCodeFormat = format;
    }

    public final void setTimeCodeColor(Color newColor) {
        timeCodeColor = newColor;
    }

    public final void startStreaming() {
        streaming = true;
        // Each call starts a new reader thread, which becomes the current one. The streaming flag
        // stops it, and an older thread stops once it is no longer current.
        readerThread = new Thread(this);
        readerThread.start();
    }

    /**
     * True only in the thread last started by startStreaming; every loop and error handler checks
     * it, so a replaced thread does not stop the stream or reset the display of its successor.
     */
    private boolean isCurrentReader() {
        return Thread.currentThread() == readerThread;
    }

    public final void stopStreaming() {
        // Recording is stopped before showFrame(null) clears the last frame.
        if (recording) {
            stopRecording();
        }
        // The cleared flag makes the reader loops exit at their next check; disconnect then closes
        // the stream and connection and shows the not-started status.
        streaming = false;
        showFrame(null);
        disconnect();
    }

    /**
     * The record button shows only while connected and not recording; disabling ends a running
     * recording first. Clearing the text removes an earlier 'ERROR' label.
     */
    public final void setRecordEnabled(boolean setEnabled) {
        if (setEnabled) {
            recordButton.setText(null);
            if (connected) {
                if (!recording) {
                    recordButton.setVisible(true);
                }
            }
        } else {
            if (recording) {
                stopRecording();
            }
            recordButton.setVisible(false);
        }
    }

    /**
     * Needs a recording started by actionPerformed, since recordTimer and snapshotTimer are only
     * created there.
     */
    private void stopRecording() {
        recording = false;
        if (recordTimer.isRunning()) {
            recordTimer.stop();
        }
        snapshotTimer.cancel();
        stopButton.setVisible(false);
        recordingLabel.setVisible(false);
        // Video speichern
        String saveType = settings.getProperty(address+"RecordOutput", "IMAGES");
        // With RecordOutput IMAGES the JPEG folder is kept as it is; any other value starts an
        // AviWriter over recordPath that writes <RecordPath>/<recordName>.avi, and the value AVI
        // also sets aviOnly.
        if (!saveType.equals("IMAGES")) {
            // frameCount counts gaps between frames, not frames, because the first frame only sets
            // lastFrameTime. For example, 2000 ms over 10 gaps gives 200 ms per frame, which the
            // next line turns into 5 frames per second. Fewer than two frames, or an average gap
            // under one millisecond, use the set frame rate.
            long recordTime = (frameCount > 0 && totalTime / frameCount > 0)
                    ? Math.max(1, 1000 / (totalTime / frameCount)) : frameRate;
            AviWriter aviWriter = new AviWriter(new File(recordPath),
                    new File(settings.getProperty(address+"RecordPath", "record")+"/"+recordName+".avi"),
                    frameWidth, frameHeight, recordTime);
            aviWriter.progressBar = progressBar;
            if (saveType.equals("AVI")) {
                aviWriter.aviOnly = true;
            }
            // The AviWriter runs on its own thread, so the Swing thread that calls stopRecording
            // does not wait for it.
            Thread t = new Thread(aviWriter);
            t.start();
        }
        recordButton.setVisible(true);
    }

    /**
     * Copies the display name and every propertyNames setting from another address to this one.
     * Keys missing there are skipped, with "NULL" as the missing marker. init then applies the
     * copied values.
     */
    @Override
    public void clone(String from) {
        String s = settings.getProperty(from, "NULL");
        if (!s.equals("NULL")) {
            name = s;
            settings.setProperty(address, s);
        }
        for (String name:propertyNames) {
            String s1 = settings.getProperty(from+name, "NULL");
            if (!s1.equals("NULL")) {
                settings.setProperty(address+name, s1);
            }
        }
        init();
    }

    @Override
    public void delete() {
        // Stops the stream first. Removes every key this component owns, IsStreaming too, so a
        // later camera on the same address does not start by itself. The parent must be a
        // GroupPanel.
        stopStreaming();
        settings.remove(address+"IsStreaming");
        settings.remove(address);
        for (String name:propertyNames) {
            settings.remove(address+name);
        }
        GroupPanel p = (GroupPanel)this.getParent();
        p.deleteComponent(this);
    }

    /**
     * Writes each present setting as 'Ex' + key + '=' + value, one per line. Returns false on the
     * first write error, and lines already written stay in the writer.
     */
    @Override
    public boolean export(BufferedWriter writer) {
        try {
            String s = settings.getProperty(address, "NULL");
            if (!s.equals("NULL")) {
                writer.write("Ex"+address+"="+s);
                writer.newLine();
            }
            for (String name:propertyNames) {
                String s1 = settings.getProperty(address+name, "NULL");
                if (!s1.equals("NULL")) {
                    writer.write("Ex"+address+name+"="+s1);
                    writer.newLine();
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The record button starts a recording; the stop button or the one-minute timer ends it.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == recordButton) {
            try {
                recordButton.setText(null);
                // A recording lives in <RecordPath>/<recordName>/, and both folders are created
                // when missing.
                recordPath = settings.getProperty(address+"RecordPath", "record");
                File folder = new File(recordPath);
                if( !folder.exists() ){
                    folder.mkdirs();
                }
                GregorianCalendar now = new GregorianCalendar();
                String year = String.valueOf(now.get(Calendar.YEAR));
                String month;
                // Calendar.MONTH counts from 0, so 1 is added; every field is padded to two
                // digits, so month index 2 becomes "03".
                if (now.get(Calendar.MONTH)+1 < 10) {
                    month = "0"+(now.get(Calendar.MONTH)+1);
                } else {
                    month = String.valueOf(now.get(Calendar.MONTH)+1);
                }
                String day;
                if (now.get(Calendar.DAY_OF_MONTH) < 10) {
                    day = "0"+now.get(Calendar.DAY_OF_MONTH);
                } else {
                    day = String.valueOf(now.get(Calendar.DAY_OF_MONTH));
                }
                String hour;
                if (now.get(Calendar.HOUR_OF_DAY) < 10) {
                    hour = "0"+now.get(Calendar.HOUR_OF_DAY);
                } else {
                    hour = String.valueOf(now.get(Calendar.HOUR_OF_DAY));
                }
                String min;
                if (now.get(Calendar.MINUTE) < 10) {
                    min = "0"+now.get(Calendar.MINUTE);
                } else {
                    min = String.valueOf(now.get(Calendar.MINUTE));
                }
                String sec;
                if (now.get(Calendar.SECOND) < 10) {
                    sec = "0"+now.get(Calendar.SECOND);
                } else {
                    sec = String.valueOf(now.get(Calendar.SECOND));
                }
                // Tokens are replaced in this order and the matching is case-sensitive, so MM
                // (month) and mm (minute) stay apart; the default pattern yields a four-digit
                // year, e.g. YYYY.MM.DD_hh-mm-ss with digits filled in.
                recordName = settings.getProperty(address+"RecordName", "YY.MM.DD_hh-mm-ss");
                recordName = recordName.replace("YY", year);
                recordName = recordName.replace("MM", month);
                recordName = recordName.replace("DD", day);
                recordName = recordName.replace("hh", hour);
                recordName = recordName.replace("mm", min);
                recordName = recordName.replace("ss", sec);
                // From here on recordPath names the per-recording subfolder that ImageSaver and
                // the AviWriter use.
                recordPath += "/"+recordName;
                folder = new File(recordPath);
                if( !folder.exists() ){
                    folder.mkdirs();
                }
                // Fires after 60 s; actionPerformed then calls stopRecording, which stops this
                // timer, so each recording lasts at most a minute.
                recordTimer = new Timer(60*1000,this);
                recordTimer.start();
                // The frame rate of the AVI is counted over this recording alone.
                totalTime = 0;
                frameCount = 0;
                lastFrameTime = 0;
                recording = true;
                recordButton.setVisible(false);
                stopButton.setVisible(true);
                snapshotTimer = new java.util.Timer();
                // Laesst die Aufnahmeanzeige blinken
                snapshotTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // ShowRec is read on each tick: when it is on the label alternates between
                        // shown and hidden, and when it is off the label is hidden on the next
                        // tick.
                        boolean showRecordingLabel = settings.getPropertyBoolean(address+"ShowRec", true);
                        if (showRecordingLabel && !recordingLabel.isVisible()) {
                            recordingLabel.setVisible(true);
                        } else {
                            recordingLabel.setVisible(false);
                        }
                    }
                }, 0, 800);
            } catch (Exception f) {
                // Any failure while preparing, such as a folder that cannot be created, shows
                // 'ERROR' on the record button; setRecordEnabled or the next click clears it.
                recordButton.setText("ERROR");
            }
        } else if (source == stopButton || source == recordTimer) {
            stopRecording();
        }
    }

// MouseListener methods
    private void showPopupMenu(MouseEvent e) {
        // The menu opens only in config mode, on the platform's popup trigger, without Ctrl or
        // Shift. Press and release both call this, because platforms differ in which of them
        // carries the trigger.
        boolean isConfigMode = settings.getPropertyBoolean("configMode");
        if (isConfigMode) {
            Object source = e.getSource();
            if (source == this) {
                if (e.isPopupTrigger()) {
                    if (!e.isControlDown() && !e.isShiftDown()) {
                        JPopupMenu m = new JPopupMenu();
                        JMenuItem propertiesMenuItem = new JMenuItem(bundle.getString("Popup.Properties"));
                        JMenuItem recordPropertiesMenuItem = new JMenuItem(bundle.getString("Popup.Record"));
                        JMenuItem startItem = new JMenuItem(bundle.getString("Popup.StartStreaming"));
                        JMenuItem stopItem = new JMenuItem(bundle.getString("Popup.StopStreaming"));
                        JMenuItemExport exportMenuItem = new JMenuItemExport(this, settings);
                        JMenuItemInToForeground inToForeground = new JMenuItemInToForeground(this, settings);
                        JMenuItemCopy copyMenuItem = new JMenuItemCopy(this, settings);
                        JMenuItemInvisible invisibleMenuItem = new JMenuItemInvisible(this, settings);
                        JMenuItemDelete deleteMenuItem = new JMenuItemDelete(this, settings);
                        propertiesMenuItem.addActionListener(new ActionListener() {
    
                            @Override
                            public void actionPerformed(ActionEvent e) {
                                // Built once and then reused; later clicks bring the same frame
                                // back to normal size and to the front.
                                if (propertiesFrame == null) {
                                    propertiesFrame = new CameraSettingsFrame(IPCamera.this, settings);
                                } else {
                                    propertiesFrame.setVisible(true);
                                    propertiesFrame.setExtendedState(JFrame.NORMAL);
                                    propertiesFrame.toFront();
                                }
                            }
    
                        });
                        recordPropertiesMenuItem.addActionListener(new ActionListener() {
    
                            public void actionPerformed(ActionEvent e) {
                                if (recordFrame == null) {
                                    recordFrame = new RecordSettingsFrame(IPCamera.this, settings);
                                } else {
                                    recordFrame.setVisible(true);
                                    recordFrame.setExtendedState(JFrame.NORMAL);
                                    recordFrame.toFront();
                                }
                            }
    
                        });
                        startItem.addActionListener(new ActionListener() {
                            @Override
                            public void actionPerformed(ActionEvent e) {
                                // The saved IsStreaming flag makes init restart streaming the next
                                // time the component is loaded.
                                startStreaming();
                                settings.setProperty(address+"IsStreaming", true);
                            }
                        });
                        stopItem.addActionListener(new ActionListener() {
                            @Override
                            public void actionPerformed(ActionEvent e) {
                                stopStreaming();
                                // Removing the key makes init's default false apply, so streaming
                                // does not restart on the next load.
                                settings.remove(address+"IsStreaming");
                            }
                        });
                        // Only the action that fits the current state is offered.
                        if (streaming) {
                            m.add(stopItem);
                        } else {
                            m.add(startItem);
                        }
                        m.addSeparator();
                        m.add(propertiesMenuItem);
                        m.add(recordPropertiesMenuItem);
                        m.addSeparator();
                        m.add(exportMenuItem);
                        m.add(inToForeground);
                        m.add(copyMenuItem);
                        m.add(invisibleMenuItem);
                        m.add(deleteMenuItem);
                        m.show(e.getComponent(), e.getX(), e.getY());
                    }
                }
            }
        }
    }

    public void mouseReleased(MouseEvent e) {
        showPopupMenu(e);
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
        showPopupMenu(e);
    }

    /**
     * A double-click toggles streaming when DoppleClick is on, which is the default; unlike the
     * popup items it leaves the saved IsStreaming flag untouched.
     */
    public void mouseClicked(MouseEvent e) {
        Object source = e.getSource();
        if (e.getClickCount() == 2) {
            if (source == this) {
                boolean doubleClick = settings.getPropertyBoolean(address+"DoppleClick", true);
                if (doubleClick) {
                    if (streaming) {
                        stopStreaming();
                    } else {
                        startStreaming();
                    }
                }
            }
        }
    }

    /**
     * Mirrors visibility into Settings: hiding stores Visible=false, and showing removes the key
     * so its default true applies again.
     */
    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            boolean propertyVisible = settings.getPropertyBoolean(address+"Visible", true);
            if (!propertyVisible) {
                settings.remove(address+"Visible");
            }
        } else {
            boolean propertyVisible = settings.getPropertyBoolean(address+"Visible", true);
            if (propertyVisible) {
                settings.setProperty(address+"Visible", false);
            }
        }
    }

    /**
     * Also reached through setSize and setLocation. recordButton is null until init builds the
     * overlays, so the re-layout only happens after that.
     */
    @Override
    public void setBounds(int x,int y,int width,int height) {
        super.setBounds(x,y,width,height);
        if (recordButton != null) {
            recordButton.setLocation(width-50, height-35);
            stopButton.setLocation(width-50, height-35);
            int progressWidth = width-60;
            if (progressWidth < 50) {
                progressWidth = 50;
            }
            progressBar.setSize(progressWidth,20);
            progressBar.setLocation(5, height-35);
        }
    }

// running thread
    /**
     * Verbindet mit dem Stream
     */
    private void connect() {
        // Runs on the reader thread and opens MJPGURL or JPGURL, depending on mjpgStream. On
        // success it keeps the response stream and resets failCount. On failure it shows a message
        // and closes everything; while this thread is still the current reader and streaming is
        // on, it waits ReconnectTime seconds and calls itself again.
        setStatus(bundle.getString("Status.TryToConnect"));
        boolean error = false;
        String errorMessage = "";
        try {
            URL url;
            if (mjpgStream) {
                url = new URL(settings.getProperty(address+"MJPGURL", ""));
            } else {
                url = new URL(settings.getProperty(address+"JPGURL", ""));
            }
            connection = (HttpURLConnection) url.openConnection();
            // HTTPTimeout is given in seconds; the default is a 10-second read timeout.
            connection.setReadTimeout(settings.getPropertyInt(address+"HTTPTimeout", "10")*1000);
            String user,password;
            String ue64, pe64;
            // "NULL" marks an unset key; stored values are passed through Utility.hexDecoding to
            // get the user and password.
            ue64 = settings.getProperty(address+"User", "NULL");
            if (ue64.equals("NULL")) {
                user = null;
            } else {
                user = new String(Utility.hexDecoding(ue64));
            }
            pe64 = settings.getProperty(address+"Password", "NULL");
            if (pe64.equals("NULL")) {
                password = null;
            } else {
                password = new String(Utility.hexDecoding(pe64));
            }
            boolean basicAuthorisation = false;
            basicAuthorisation = settings.getPropertyBoolean(address+"Authorisation", false);
            // The Authorization header is only sent when Authorisation is on and both credentials
            // exist; without it, getInputStream below opens the connection by itself.
            if (basicAuthorisation && user!=null && password!=null) {
                String authStr = user+":"+password;
                StringBuffer encodedAuthStr = new StringBuffer();
                byte[] data;
                try {
                    data = authStr.getBytes("UTF-8");
                } catch (Exception e1) {
                    data = authStr.getBytes();
                }
                // Counts the zero bytes needed to reach a multiple of 3: 7 bytes give 2, and 9
                // give 0.
                int padding = (3 - data.length % 3) % 3;
                int len = data.length + padding;
                byte[] padded = new byte[len];
                System.arraycopy(data, 0, padded, 0, data.length);
                data = padded;
                // Base64-Kodierung fuer Basic-Authentifizierung
                for (int j = 0; j < data.length; j = j + 3)
                {
                    // Each 3-byte group becomes a 24-bit number that is split into four 6-bit
                    // indexes into the Base64 alphabet.
                    int i = ((data[j] & 0xFF) << 16) + ((data[j+1] & 0xFF) << 8) + (data[j+2] & 0xFF);
                    encodedAuthStr.append(("ABCDEFGHIJKLMNOPQRSTUVWXYZ" +
                            "abcdefghijklmnopqrstuvwxyz" +
                            "0123456789" +
                            "+/").charAt((i >> 18) & 0x3F));
                    encodedAuthStr.append(("ABCDEFGHIJKLMNOPQRSTUVWXYZ" +
                            "abcdefghijklmnopqrstuvwxyz" +
                            "0123456789" +
                            "+/").charAt((i >> 12) & 0x3F));
                    encodedAuthStr.append(("ABCDEFGHIJKLMNOPQRSTUVWXYZ" +
                            "abcdefghijklmnopqrstuvwxyz" +
                            "0123456789" +
                            "+/").charAt((i >> 6) & 0x3F));
                    encodedAuthStr.append(("ABCDEFGHIJKLMNOPQRSTUVWXYZ" +
                            "abcdefghijklmnopqrstuvwxyz" +
                            "0123456789" +
                            "+/").charAt(i & 0x3F));
                }
                // Characters that encode only padding bytes become '=': 7 bytes are padded to 9,
                // which encode to 12 characters; the last 2 are cut and "==" is appended.
                encodedAuthStr = new StringBuffer(encodedAuthStr.substring(0,encodedAuthStr.length() - padding)+"==".substring(0,padding));
                connection.setDoInput(true);
                connection.setRequestProperty("Authorization", "Basic " + encodedAuthStr);
                connection.connect();
            }
            // HTTP error statuses show up here as an IOException and are handled in the catch
            // blocks below.
            InputStream is = connection.getInputStream();
            setStatus(bundle.getString("Status.Connected"));
            BufferedInputStream bis = new BufferedInputStream(is);
            stream = new DataInputStream(bis);
            connected = true;
            failCount = 0;
            // The record button is offered on connect only when recording is enabled in the
            // settings and no recording is running.
            boolean record = settings.getPropertyBoolean(address+"Record", false);
            if (record) {
                if (!recording) {
                    recordButton.setVisible(true);
                }
            }
        } catch (SocketTimeoutException e) {
            error = true;
            errorMessage = bundle.getString("Status.NotResponseTimeout");
        } catch (SocketException e) {
            error = true;
            errorMessage = bundle.getString("Status.NotResponse");
        } catch (NullPointerException | MalformedURLException e) {
            error = true;
            errorMessage = bundle.getString("Status.WrongURL");
        } catch (IOException e) {
            error = true;
            try {
                // The status text is a MessageFormat pattern with the response code as {0} and the
                // message as {1}; if those cannot be read either, the unknown-error text is used.
                Object[] messageArguments = {
                    connection.getResponseCode(),
                    connection.getResponseMessage()
                };
                MessageFormat formatter = new MessageFormat(bundle.getString("Status.HTTP_Error"));
                errorMessage = formatter.format(messageArguments);
            } catch (Exception f) {
                errorMessage = bundle.getString("Status.UnknownError");
            }
        }
        if (error) {
            failCount++;
            showFrame(null);
            // CLEAR empties the status first, so only the latest error is shown.
            setStatus("CLEAR");
            setStatus(errorMessage);
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception f) {

                }
                stream = null;
            }
            if (connection != null) {
                connection.disconnect();
            }
            connected = false;
            try {
                if (streaming && isCurrentReader()) {
                    int tries = settings.getPropertyInt(address+"ReconnectTries", "10");
                    // With the default of 10 tries, the 11th consecutive failure turns streaming
                    // off; every earlier failure sleeps and retries by recursion.
                    if (failCount > tries) {
                        streaming = false;
                        failCount = 0;
                    } else {
                        Thread.sleep(settings.getPropertyInt(address+"ReconnectTime", "3")*1000);
                        connect();
                    }
                }
            } catch (Exception f) {
            }
        }
    }
    
    /**
     * Schließt die Verbindung
     */
    private void disconnect() {
        // In single-JPEG mode run() calls this after every frame; the status is reset to 'not
        // started' every time, even when nothing was open.
        if (connected) {
            try {
                stream.close();
            } catch (Exception f) {

            }
            stream = null;
            connection.disconnect();
            connected = false;
        }
        setStatus("CLEAR");
        setStatus(bundle.getString("Status.StreamingNotStarted"));
    }

    /**
     * ImageIO.read decodes one image from the current stream position; a null result, returned
     * when no image reader matches the data, goes to showFrame and clears the display.
     */
    private void readFrame() {
        try {
            if (streaming && isCurrentReader()) {
                BufferedImage newFrame = ImageIO.read(stream);
                showFrame(newFrame);
            }
        } catch (Exception f) {
            // Any decode or read failure of the current reader stops streaming entirely,
            // including recording and the connection.
            if (isCurrentReader()) {
                stopStreaming();
            }
        }
    }

    /**
     * Reads one byte at a time up to '\n' and drops '\r'. The end of the stream is turned into an
     * EOFException, which stops streaming; if streaming stops mid-line, the partial line is
     * returned.
     */
    private String readLine() {
        StringBuffer line = new StringBuffer();
        try {
            boolean endOfLine = false;
            byte[] b = new byte[1];
            while (!endOfLine && streaming && isCurrentReader()) {
                if (stream.read(b, 0, 1) < 0) {
                    throw new java.io.EOFException();
                }
                String s = new String(b);
                if (s.equals("\n")) {
                    endOfLine = true;
                } else if (!s.equals("\r")) {
                    line.append(s);
                }
            }
        } catch (Exception f) {
            if (isCurrentReader()) {
                stopStreaming();
            }
        }
        return line.toString();
    }

    /**
     * Null clears the picture. Otherwise the time code is built whenever the frame is recorded or
     * stamped, because it also serves as the JPEG file name.
     */
    private void showFrame(BufferedImage newFrame) {
        if (newFrame == null) {
            image = null;
            repaint();
        } else {
            String time = timeCodeFormat;
            if (recording || showTimeCode) {
                GregorianCalendar now = new GregorianCalendar();
                String year = String.valueOf(now.get(Calendar.YEAR));
                String month;
                if (now.get(Calendar.MONTH)+1 < 10) {
                    month = "0"+(now.get(Calendar.MONTH)+1);
                } else {
                    month = String.valueOf(now.get(Calendar.MONTH)+1);
                }
                String day;
                if (now.get(Calendar.DAY_OF_MONTH) < 10) {
                    day = "0"+now.get(Calendar.DAY_OF_MONTH);
                } else {
                    day = String.valueOf(now.get(Calendar.DAY_OF_MONTH));
                }
                String hour;
                if (now.get(Calendar.HOUR_OF_DAY) < 10) {
                    hour = "0"+now.get(Calendar.HOUR_OF_DAY);
                } else {
                    hour = String.valueOf(now.get(Calendar.HOUR_OF_DAY));
                }
                String min;
                if (now.get(Calendar.MINUTE) < 10) {
                    min = "0"+now.get(Calendar.MINUTE);
                } else {
                    min = String.valueOf(now.get(Calendar.MINUTE));
                }
                String sec;
                if (now.get(Calendar.SECOND) < 10) {
                    sec = "0"+now.get(Calendar.SECOND);
                } else {
                    sec = String.valueOf(now.get(Calendar.SECOND));
                }
                String ms;
                // Milliseconds are padded to three digits: 7 becomes "007" and 42 becomes "042".
                if (now.get(Calendar.MILLISECOND) < 10) {
                    ms = "00"+now.get(Calendar.MILLISECOND);
                } else if (now.get(Calendar.MILLISECOND) < 100) {
                    ms = "0"+now.get(Calendar.MILLISECOND);
                } else {
                    ms = String.valueOf(now.get(Calendar.MILLISECOND));
                }
                // ms is replaced last, after mm and ss, so the two-letter tokens are filled first.
                time = time.replace("YY", year);
                time = time.replace("MM", month);
                time = time.replace("DD", day);
                time = time.replace("hh", hour);
                time = time.replace("mm", min);
                time = time.replace("ss", sec);
                time = time.replace("ms", ms);
            }
            // The logo and time code are drawn into the frame itself, so saved JPEGs and the AVI
            // contain them too; the time code sits 5 px from the left and bottom edges.
            if (showTimeCode || logoLabel != null) {
                Graphics2D g2d = newFrame.createGraphics();
                if (logoLabel != null) {
                    logoLabel.setSize(newFrame.getWidth(), newFrame.getHeight());
                    logoLabel.paint(g2d);
                }
                if (showTimeCode) {
                    g2d.setColor(timeCodeColor);
                    g2d.drawString(time, 5, newFrame.getHeight()-5);
                }
            }
            image = newFrame;
            frameWidth = newFrame.getWidth();
            frameHeight = newFrame.getHeight();
            repaint();
            if (recording) {
                long timeStamp = new Date().getTime();
                if (lastFrameTime != 0) {
                    frameCount++;
                    totalTime += timeStamp - lastFrameTime;
                }
                lastFrameTime = timeStamp;
                // Each recorded frame is written on a new ImageSaver thread so encoding does not
                // hold up the reader loop.
                new ImageSaver(this).saveImage(newFrame, time);
            }
        }
    }
    
    /**
     * "CLEAR" resets the text; any other text is appended as a new line before '</html>'. After
     * CLEAR and then "A", statusText is "<html><center>A<br /></html>".
     */
    private void setStatus(String setText) {
        if (setText.equals("CLEAR")) {
            statusText = "<html><center></html>";
        } else {
            statusText = statusText.substring(0, statusText.indexOf("</html>"));
            statusText = statusText + setText + "<br /></html>";
        }
        repaint();
    }

    /**
     * With a frame, styles 0, 1 and any unknown value stretch it over the whole component, and
     * style 2 draws it unscaled, shifted by the offsets. Without a frame, a blue background is
     * drawn with the status HTML in a throwaway label.
     */
    @Override
    protected void paintComponent(Graphics g) {
        super .paintComponent(g);
        if (image != null) {
            switch (imageStyle) {
                case 0:
                    paintImage(g);
                    break;
                case 1:
                    paintImage(g);
                    break;
                case 2:
                    g.drawImage(image, -offsetX, -offsetY, image.getWidth(), image.getHeight(), null);
                    break;
                default:
                    paintImage(g);
                    break;
            }
        } else {
            Dimension d = getSize();
            Graphics2D g2d = (Graphics2D) g;
            g2d.setPaint(Color.BLUE);
            g2d.fill(new Rectangle(0, 0, d.width, d.height));
            if (statusText != null) {
                JLabel statusLabel = new JLabel(statusText);
                statusLabel.setHorizontalAlignment(JLabel.CENTER);
                statusLabel.setFont(getFont());
                statusLabel.setForeground(getForeground());
                statusLabel.setSize(getSize());
                statusLabel.paint(g2d);
            }
        }
    }
    
    private void paintImage(Graphics g) {
        Dimension d = getSize();
        g.drawImage(image, 0, 0, d.width, d.height, null);
    }

    /**
     * Body of each reader thread: resets the frame timing and reads the stream mode once. It then
     * loops while streaming and still the current reader, with a different loop for MJPEG and for
     * single-JPEG polling.
     */
    @Override
    public void run() {
        setStatus("CLEAR");
        totalTime = 0;
        frameCount = 0;
        lastFrameTime = 0;
        mjpgStream = settings.getPropertyBoolean(address+"MJPGStream", true);
        if (mjpgStream) {
            while (streaming && isCurrentReader()) {
                if (!connected) {
                    connect();
                }
                boolean lookForContentLength = true;
// Ausmergeln der nutzlosen Daten
                while (lookForContentLength && streaming && isCurrentReader()) {
                    String line = readLine();
                    // Content-Length marks a part header; the blank line ending that header
                    // follows, and the JPEG data comes right after it.
                    if (line.contains("Content-Length")) {
                        lookForContentLength = false;
                    }
                }
                boolean lookForEmptyLine = true;
                while (streaming && isCurrentReader() && lookForEmptyLine) {
                    String line = readLine();
                    if (line.equals("")) {
                        lookForEmptyLine = false;
                    }
                }
                // Streaming may have stopped while the headers were being skipped, so the flag is
                // checked before decoding.
                if (streaming) {
                    readFrame();
                }
            }
        } else {
            while (streaming && isCurrentReader()) {
                // Frames are only fetched while the panel is on screen or a recording is running.
                if (isShowing() || recording) {
                    long timeStamp = new Date().getTime();
                    connect();
                    readFrame();
                    disconnect();
// Videowiederholungsrate
                    int fr = 1000/frameRate;
// Millisekunden, die bis zum naechsten Bild gewartet werden sollen
                    int warte = fr - (int)(new Date().getTime() - timeStamp);
                    // At frameRate 5 each frame gets 200 ms: a fetch that takes 80 ms leaves 120
                    // ms of sleep, and a fetch over 200 ms skips the sleep.
                    if (warte > 0) {
                        try {
                            Thread.currentThread().sleep(warte);
                        } catch (Exception f) {

                        }
                    }
                }
            }
        }
        // On the way out of the current reader, any open recording is finished first (which may
        // start the AVI writer), then the panel falls back to the blue status display.
        if (isCurrentReader()) {
            if (recording) {
                stopRecording();
            }
            recordButton.setVisible(false);
            disconnect();
            showFrame(null);
        }
    }
}
