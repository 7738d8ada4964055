/*
 * Exercises the running window through Main's static Swing components. window() starts the program
 * once, and every test then acts on the event thread through edt() or dialog() and reads the
 * resulting state back. paintPanel renders the antenna panel into an off-screen image so that
 * pixel colours can be checked against the panel's 24 px row layout. All tests share one window
 * and Main's static state, so a test that depends on bands or names first sets a known layout with
 * NA or onDefault.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class MainTest {

    static Main window;
    static String startStatus;
    /**
     * Index d holds the band box of antenna d + 1, matching the order the panel draws.
     */
    static JComboBox[] bands = new JComboBox[]{Main.Band1, Main.Band2, Main.Band3, Main.Band4,
            Main.Band5, Main.Band6, Main.Band7, Main.Band8};

    /** Main's components are static, so the run starts the program once and every test shares it. It starts with an empty options.ini. */
    static synchronized Main window() throws Exception {
        // Together with synchronized, this check lets only the first caller start the program;
        // later callers get the same window.
        if (window == null) {
            // Writing zero bytes truncates any options.ini left over, including the one the save
            // test writes.
            Files.write(Paths.get("options.ini"), new byte[0]);
            Main.main(new String[0]);
            // Main.main returns no reference, so the window is found by its type among the open
            // frames.
            for (Frame f : Frame.getFrames()) {
                if (f instanceof Main) {
                    window = (Main) f;
                }
            }
            // The status is captured before any test's Rescan can overwrite it, for the start test
            // to check.
            startStatus = Main.info.getText();
        }
        return window;
    }

    static void edt(Runnable r) throws Exception {
        window();
        // invokeAndWait blocks until r has run, so assertions after edt see its effects; an
        // exception thrown in r reaches the test wrapped in InvocationTargetException.
        SwingUtilities.invokeAndWait(r);
    }

    /** Runs r on the event thread and returns the message of the dialog it opens, closed again, or null when none opens within a second. */
    static String dialog(Runnable r) throws Exception {
        window();
        // invokeLater is needed because a modal dialog opened by r would keep an invokeAndWait
        // call from returning until the dialog closed.
        SwingUtilities.invokeLater(r);
        // Twenty polls of 50 ms give about one second.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    // Component 0 of the dialog's content pane is taken to be its JOptionPane.
                    Object message = ((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage();
                    // Disposing on the event thread also lets the call that showed the modal
                    // dialog return.
                    SwingUtilities.invokeAndWait(w::dispose);
                    return message instanceof JLabel ? ((JLabel) message).getText() : message + "";
                }
            }
        }
        // Tests assert null to prove that no dialog was shown.
        return null;
    }

    static BufferedImage paintPanel() throws Exception {
        // The image has the panel's 320 by 220 size, so image pixels map one to one onto panel
        // coordinates.
        BufferedImage image = new BufferedImage(320, 220, BufferedImage.TYPE_INT_RGB);
        edt(() -> window.antennaPanel.paint(image.getGraphics()));
        return image;
    }

    @Test
    public void startOpensTheWindowWithTheAntennaPanelAndScansThePorts() throws Exception {
        Main w = window();
        assertTrue(w.isShowing() && w.isUndecorated());
        assertEquals(new Rectangle(100, 100, 350, 290), w.getBounds());
        assertEquals(new Rectangle(15, 0, 320, 220), w.antennaPanel.getBounds());
        // Which status the start shows depends on whether the scan found any port on this machine,
        // so the expected text follows the port box's item count.
        assertEquals(w.comboBoxPorts.getItemCount() == 0 ? "NO COMs" : "COM FOUND", startStatus);
    }

    @Test
    public void panelDrawsTheNamesAndLightsTheAntennaEachRadioIsOn() throws Exception {
        BufferedImage before = paintPanel();
        edt(() -> {
            Main.aName[0].setText("Other");
            // Both resets clear radio flags left by other tests, so only A on antenna 3 and B on
            // antenna 5 are lit.
            Graphica.resetA();
            Graphica.resetB();
            Graphica.flagA3On = true;
            Graphica.flagB5On = true;
        });
        BufferedImage after = paintPanel();
        edt(() -> Main.aName[0].setText("Name_1"));

        boolean nameChanged = false;
        // Row 1 spans y 28 to 48 and its name is drawn from x 20, so any changed pixel there shows
        // that the new name was painted.
        for (int x = 20; x < 110; x++) {
            for (int y = 28; y < 48; y++) {
                nameChanged |= before.getRGB(x, y) != after.getRGB(x, y);
            }
        }
        assertTrue(nameChanged);
        int green = Color.green.getRGB();
        // Row d starts at y 28 + 24d, so y 86 is the middle of row 3, and x 203 lies inside the A
        // marker (200 to 240), which is filled green only when lit.
        assertEquals(green, after.getRGB(203, 28 + 2 * 24 + 10));
        assertNotEquals(green, after.getRGB(203, 28 + 10));
        // Here y 134 is the middle of row 5, and x 263 lies inside the B marker.
        assertEquals(green, after.getRGB(263, 28 + 4 * 24 + 10));
        assertNotEquals(green, after.getRGB(263, 28 + 2 * 24 + 10));
    }

    @Test
    public void openSettingsGrowsTheWindowAndEnablesTheEditorAndHideReversesIt() throws Exception {
        edt(() -> Main.buttonSettings.doClick());
        assertEquals(530, window.getHeight());
        assertEquals("Hide Settings", Main.buttonSettings.getText());
        assertTrue(Main.buttonSend.isEnabled() && Main.buttonDefSettings.isEnabled());
        for (JComboBox band : bands) {
            assertTrue(band.isEnabled());
        }

        edt(() -> Main.buttonSettings.doClick());
        assertEquals(290, window.getHeight());
        assertEquals("Open Settings", Main.buttonSettings.getText());
        assertFalse(Main.buttonSend.isEnabled() || Main.buttonDefSettings.isEnabled());
        for (JComboBox band : bands) {
            assertFalse(band.isEnabled());
        }
    }

    @Test
    public void aBandUsedByAnotherAntennaIsWarnedOnceAndFallsBackToNA() throws Exception {
        // After NA no antenna holds band index 1, so giving it to Band1 raises no warning.
        edt(() -> window.NA());
        assertNull(dialog(() -> Main.Band1.setSelectedIndex(1)));
        // Band2 choosing the index that Band1 already holds triggers the warning.
        assertEquals("Band already used!", dialog(() -> Main.Band2.setSelectedIndex(1)));
        // An empty runnable checks that the fallback to index 0 does not open a second warning.
        assertNull(dialog(() -> { }));
        assertEquals(1, Main.Band1.getSelectedIndex());
        assertEquals(0, Main.Band2.getSelectedIndex());
    }

    @Test
    public void defaultGivesAntennaNBandNAndTheGenericNamesWhateverTheLayout() throws Exception {
        edt(() -> {
            // Settings are opened so that the Default button is enabled.
            Main.buttonSettings.doClick();
            window.NA();
            // Antennas 1 and 8 get each other's default bands, so Default has to replace a crossed
            // layout without raising collision warnings.
            Main.Band1.setSelectedIndex(8);
            Main.Band8.setSelectedIndex(1);
        });
        assertNull(dialog(() -> Main.buttonDefSettings.doClick()));
        // Settings are closed again so that later tests start with the editor closed.
        edt(() -> Main.buttonSettings.doClick());
        for (int d = 0; d < 8; d++) {
            assertEquals(d + 1, bands[d].getSelectedIndex());
            assertEquals("Name_" + (d + 1), Main.aName[d].getText());
        }
    }

    @Test
    public void allNASetsEveryBandAndNameToNA() throws Exception {
        // onDefault gives all eight antennas distinct bands and names, so All N/A must change
        // every one.
        edt(() -> window.onDefault());
        assertNull(dialog(() -> Main.buttonNASettings.doClick()));
        for (int d = 0; d < 8; d++) {
            assertEquals(0, bands[d].getSelectedIndex());
            assertEquals("N/A", Main.aName[d].getText());
        }
    }

    @Test
    public void saveCutsTheNamesAndWritesOptionsIniThatLoadGivesBack() throws Exception {
        edt(() -> {
            window.onDefault();
            Main.Band8.setSelectedIndex(0);
            Main.aName[0].setText("LongAntennaName");
            Main.aName[1].setText("Ant,2");
            Main.buttonSave.doClick();
        });
        // Save cuts names to eight characters and drops commas, because commas separate the fields
        // in the file.
        assertEquals("LongAnte", Main.aName[0].getText());
        assertEquals("Ant2", Main.aName[1].getText());
        assertEquals("CONFIGURATION SAVED IN LOCAL FILE", Main.info.getText());
        // The file holds the eight names and then the eight band indices, each followed by a
        // comma.
        assertEquals("LongAnte,Ant2,Name_3,Name_4,Name_5,Name_6,Name_7,Name_8,1,2,3,4,5,6,7,0,",
                new String(Files.readAllBytes(Paths.get("options.ini"))));

        // NA clears the editor, so the values checked after loading can only come from the file.
        edt(() -> window.NA());
        window.onLoad();
        assertEquals("CONFIGURATION LOADED", Main.info.getText());
        assertEquals("LongAnte", Main.aName[0].getText());
        assertEquals("Ant2", Main.aName[1].getText());
        assertEquals("Name_8", Main.aName[7].getText());
        assertEquals(7, Main.Band7.getSelectedIndex());
        assertEquals(0, Main.Band8.getSelectedIndex());
    }

    @Test
    public void headerShowsAboutMinimizesAndTheWindowIsDraggedWithTheMouse() throws Exception {
        // The About dialog's message includes the version string.
        assertTrue(dialog(() -> Main.buttonInfo.doClick()).contains(Main.VERSION));

        edt(() -> Main.buttonMinimize.doClick());
        assertEquals(JFrame.ICONIFIED, window.getState());
        edt(() -> window.setState(JFrame.NORMAL));

        edt(() -> {
            // Pressing at screen point (105, 350) and dragging to (205, 400) moves the mouse by
            // (100, 50), which moves the window from (100, 100) to (200, 150).
            window.dispatchEvent(new MouseEvent(window, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 250, 105, 350, 1, false, MouseEvent.BUTTON1));
            window.dispatchEvent(new MouseEvent(window, MouseEvent.MOUSE_DRAGGED, 0, 0, 5, 250, 205, 400, 0, false, MouseEvent.BUTTON1));
        });
        assertEquals(new Rectangle(200, 150, 350, 290), window.getBounds());
        // Moving the window back keeps the start test's bounds check valid whatever order the
        // tests run in.
        edt(() -> window.setLocation(100, 100));
    }
}
