/*
 * Builds an undecorated Swing window that drives a device over a serial port through jSSC, and
 * keeps eight antenna names and eight band choices in a local options.ini file. The constructor
 * lays out the controls, fills them from options.ini, lists the ports, and only then attaches the
 * listeners. Connect opens the chosen port at 57600 baud and sends "C1!". The device's replies
 * reach PortReader: "D" replies refill the band boxes through SET, and "A"/"B" replies set flags
 * on Graphica. SEND writes the band choices as a "P" command, and an "OK" reply marks programming
 * complete. All of this works through static fields: the band boxes, the name fields, the status
 * label and the open port.
 */
import static java.awt.Color.decode;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Scanner;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import jssc.SerialPort;
import jssc.SerialPortEvent;
import jssc.SerialPortEventListener;
import jssc.SerialPortException;
import jssc.SerialPortList;

/**
 * The components and helpers used by the static methods SEND, SendA, SendB, SendConnect and onSave
 * have to be static themselves, because a static method cannot reach instance fields. Those that
 * only instance code uses stay instance fields.
 */
public class Main extends JFrame {

    /**
     * Shown in the About dialog opened by buttonInfo.
     */
    static String VERSION = "v.1.5.0303.2025";
    /**
     * Filled by onReScan. Its selected item, turned into text, is the port name that onConnect
     * opens.
     */
    JComboBox comboBoxPorts = new JComboBox();
    /**
     * Each of Band1 to Band8 holds all ten bnd entries, and its selected index is the value that
     * is sent, saved and loaded. The listeners keep every non-zero index unique across the eight
     * boxes, while any number of boxes may sit at 0 (N/A).
     */
    static JComboBox Band1 = new JComboBox();
    static JComboBox Band2 = new JComboBox();
    static JComboBox Band3 = new JComboBox();
    static JComboBox Band4 = new JComboBox();
    static JComboBox Band5 = new JComboBox();
    static JComboBox Band6 = new JComboBox();
    static JComboBox Band7 = new JComboBox();
    static JComboBox Band8 = new JComboBox();
    /**
     * Fixed captions "Antenna1" to "Antenna8", one beside each settings row.
     */
    JLabel[] antennaLabels = new JLabel[]{new JLabel(), new JLabel(), new JLabel(), new JLabel(), new JLabel(), new JLabel(), new JLabel(), new JLabel()};
    /**
     * Editable antenna names. onSave shortens each to eight characters without commas before
     * writing fields 0 to 7 of options.ini, and onLoad reads them back from the same positions.
     */
    static JTextField[] aName = new JTextField[]{new JTextField("Name_1"), new JTextField("Name_2"), new JTextField("Name_3"),
            new JTextField("Name_4"), new JTextField("Name_5"), new JTextField("Name_6"), new JTextField("Name_7"), new JTextField("Name_8")};

    static JButton buttonRescan = new JButton();
    static JButton buttonConnect = new JButton();
    static JButton buttonSend = new JButton();
    static JButton buttonSettings = new JButton();
    static JButton buttonDefSettings = new JButton();
    static JButton buttonNASettings = new JButton();
    static JButton buttonSave = new JButton();
    static JButton buttonMinimize = new JButton();
    static JButton buttonInfo = new JButton();
    /**
     * Single status line at the bottom of the window. Connect, scan, save, load, programming and
     * the serial reader all overwrite it, so only the latest message stays visible.
     */
    static JLabel info = new JLabel();
    JLabel labelPrompt = new JLabel();

    /**
     * Placed at the top of the window, 220 pixels tall. Its static A/B fields and flags are read
     * and written by SendA, SendB and PortReader.
     */
    Graphica antennaPanel = new Graphica();
    Font myfont = new Font("Arial Unicode MS", Font.PLAIN, 12);
    /**
     * Window width and its two heights. hmin = 290 shows only the top area and the port row. hmax
     * = 530 also shows the settings rows, which setvisual places between y = 290 and y = 500.
     */
    int w = 350;
    int hmax = 530;
    int hmin = 290;

    /**
     * Replaced by a new instance on each Connect. It stays null until the first Connect, and the
     * send methods and PortReader all use whichever instance is current.
     */
    private static SerialPort serialPort;
    static boolean flagWork = false;
    /**
     * True from Connect until Disconnect or a failed open. onConnect toggles on it, and SEND
     * refuses to write while it is false.
     */
    static boolean flagConnection = false;
    /**
     * True while the settings area is open. setvisual reads it to place the status line and to
     * label the settings button.
     */
    boolean flagSet = false;
    /**
     * The last "P" command built by SEND.
     */
    static String strP;
    /**
     * data holds the last chunk read from the port, and set keeps a copy of the last chunk
     * starting with "D" for SET to parse.
     */
    static String data;
    static String set;
    static String ans;
    static String antA;
    static String antB;

    /**
     * Hex colour strings, turned into Color objects by Color.decode each time a component is
     * styled.
     */
    static String colorBG = "#27262a";
    static String colorFG = "#ffa200";

    /**
     * A position in this array is the digit exchanged with the device and stored in options.ini. 0
     * is N/A, 1 is 160m and so on up to 9 for 10m, so every index fits in one digit.
     */
    String[] bnd = new String[]{"N/A", "160m", "80m", "40m", "30m", "20m", "17m", "15m", "12m", "10m"};

    /**
     * The order matters here. Default selections are set first, onLoad then overrides them from
     * the file, and only after that are the band listeners attached. Because JComboBox fires an
     * action event whenever a selection changes, attaching the listeners earlier would run the
     * duplicate check and its dialog while the saved settings are being applied.
     */
    public Main() {
        setTitle("2R Controller");

        //Перемещение кнопкой мыши, согласно координатам.
        MouseAdapter m = new MouseAdapter() {
            // Where the press landed inside the frame. Dragging then keeps that point under the
            // cursor: a press at (30, 10) with the cursor at screen (500, 300) moves the frame to
            // (470, 290).
            int x, y;

            public void mousePressed(MouseEvent e) {
                x = e.getX();
                y = e.getY();
            }

            public void mouseDragged(MouseEvent e) {

                setLocation(e.getXOnScreen() - x, e.getYOnScreen() - y);
            }

        };
        // Both registrations are needed: mouseDragged comes only through the motion listener, and
        // mousePressed only through the mouse listener.
        addMouseMotionListener(m);//отслеживаем движение в окне
        addMouseListener(m);//слушаем действия мыши

        // The window starts compact, with the settings rows below hmin clipped out of view.
        setSize(w, hmin);
        setLocation(100, 100);

        // Must run before the frame is shown (main calls setVisible afterwards). Without a title
        // bar, the drag adapter above is the only way to move the window.
        setUndecorated(true);//убираем заголовок окна
        setResizable(false);
        getRootPane().setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.white)); //задаем рамочку, идет совместно с SetUndecorated
        getContentPane().setBackground(decode(colorBG));
        getContentPane().setForeground(decode(colorFG));
        // With no layout manager, each component is visible only after it gets bounds, either at
        // the next line or in setvisual.
        setLayout(null);

        add(antennaPanel);
        antennaPanel.setBounds(15, 0, antennaPanel.getWidth(), 220);

        add(comboBoxPorts);
        comboBoxPorts.setBackground(decode(colorBG));
        comboBoxPorts.setForeground(decode(colorFG));
        add(buttonRescan);
        buttonRescan.setBackground(decode(colorBG));
        buttonRescan.setForeground(decode(colorFG));
        buttonRescan.setFocusable(false);
        add(buttonConnect);
        buttonConnect.setBackground(decode(colorBG));
        buttonConnect.setForeground(decode(colorFG));
        buttonConnect.setFocusable(false);

        add(labelPrompt);
        labelPrompt.setBackground(decode(colorBG));
        labelPrompt.setForeground(Color.green);
        labelPrompt.setText(">");
        add(info);
        info.setBackground(decode(colorBG));
        info.setForeground(Color.green);

        add(buttonSettings);
        buttonSettings.setBackground(decode(colorBG));
        buttonSettings.setForeground(decode(colorFG));
        buttonSettings.setFocusable(false);
        add(buttonSave);
        buttonSave.setBackground(decode(colorBG));
        buttonSave.setForeground(decode(colorFG));
        buttonSave.setFocusable(false);
        add(buttonDefSettings);
        buttonDefSettings.setBackground(decode(colorBG));
        buttonDefSettings.setForeground(decode(colorFG));
        add(buttonNASettings);
        buttonNASettings.setBackground(decode(colorBG));
        buttonNASettings.setForeground(decode(colorFG));
        add(buttonSend);
        // Programm stays disabled until the settings area is opened.
        buttonSend.setEnabled(false);
        buttonSend.setBackground(decode(colorBG));
        buttonSend.setForeground(decode(colorFG));

        // Adds each antenna caption with its name field. Their positions come from setvisual.
        for (int d = 0; d < antennaLabels.length; d++) {
            add(antennaLabels[d]);
            antennaLabels[d].setForeground(decode(colorFG));
            antennaLabels[d].setText("Antenna" + (d + 1));
            antennaLabels[d].setFont(myfont);

            add(aName[d]);
            aName[d].setFont(myfont);
            aName[d].setForeground(decode(colorFG));
            aName[d].setBackground(decode(colorBG));
            aName[d].setHorizontalAlignment(SwingConstants.CENTER);
        }

        buttonConnect.setText("Connect");
        buttonConnect.setFont(myfont);
        buttonRescan.setText("Scan");
        buttonRescan.setFont(myfont);
        buttonSend.setText("Programm");
        buttonSend.setFont(myfont);
        buttonDefSettings.setText("Default");
        buttonDefSettings.setFont(myfont);
        buttonNASettings.setText("All N/A");
        buttonNASettings.setFont(myfont);
        buttonSettings.setText("Open Settings");
        buttonSettings.setFont(myfont);
        buttonSave.setText("Save");
        buttonSave.setFont(myfont);

        // Each box gets the same ten bnd items in order, so one index means the same band in every
        // box.
        add(Band1);
        Band1.setEnabled(true);
        for (int i = 0; i < bnd.length; i++) {
            Band1.addItem(bnd[i]);
        }

        add(Band2);
        Band2.setEnabled(true);
        for (int i = 0; i < bnd.length; i++) {
            Band2.addItem(bnd[i]);
        }

        add(Band3);
        Band3.setEnabled(true);
        for (int i = 0; i < bnd.length; i++) {
            Band3.addItem(bnd[i]);
        }

        add(Band4);
        Band4.setEnabled(true);
        for (int i = 0; i < bnd.length; i++) {
            Band4.addItem(bnd[i]);
        }

        add(Band5);
        Band5.setEnabled(true);
        for (int i = 0; i < bnd.length; i++) {
            Band5.addItem(bnd[i]);
        }

        add(Band6);
        Band6.setEnabled(true);
        for (int i = 0; i < bnd.length; i++) {
            Band6.addItem(bnd[i]);
        }

        add(Band7);
        Band7.setEnabled(true);
        for (int i = 0; i < bnd.length; i++) {
            Band7.addItem(bnd[i]);
        }

        add(Band8);
        Band8.setEnabled(true);
        for (int i = 0; i < bnd.length; i++) {
            Band8.addItem(bnd[i]);
        }

        Band1.setBackground(decode(colorBG));
        Band1.setForeground(decode(colorFG));
        Band1.setFont(myfont);
        Band2.setBackground(decode(colorBG));
        Band2.setForeground(decode(colorFG));
        Band2.setFont(myfont);
        Band3.setBackground(decode(colorBG));
        Band3.setForeground(decode(colorFG));
        Band3.setFont(myfont);
        Band4.setBackground(decode(colorBG));
        Band4.setForeground(decode(colorFG));
        Band4.setFont(myfont);
        Band5.setBackground(decode(colorBG));
        Band5.setForeground(decode(colorFG));
        Band5.setFont(myfont);
        Band6.setBackground(decode(colorBG));
        Band6.setForeground(decode(colorFG));
        Band6.setFont(myfont);
        Band7.setBackground(decode(colorBG));
        Band7.setForeground(decode(colorFG));
        Band7.setFont(myfont);
        Band8.setBackground(decode(colorBG));
        Band8.setForeground(decode(colorFG));
        Band8.setFont(myfont);

        // Default mapping: antennas 1 to 8 get indices 1 to 8 (160m through 12m), which leaves 10m
        // unassigned. The boxes stay read-only until the settings area is opened.
        Band1.setSelectedIndex(1);
        Band1.setEnabled(false);
        Band2.setSelectedIndex(2);
        Band2.setEnabled(false);
        Band3.setSelectedIndex(3);
        Band3.setEnabled(false);
        Band4.setSelectedIndex(4);
        Band4.setEnabled(false);
        Band5.setSelectedIndex(5);
        Band5.setEnabled(false);
        Band6.setSelectedIndex(6);
        Band6.setEnabled(false);
        Band7.setSelectedIndex(7);
        Band7.setEnabled(false);
        Band8.setSelectedIndex(8);
        Band8.setEnabled(false);

        // Sets bounds before onLoad and onReScan, which only change text and selections.
        setvisual();

        try {
            // Any exception from onLoad is caught here. File values replace the defaults set above
            // only as far as onLoad got before it stopped.
            onLoad();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after onLoad, so its "NO COMs" or "COM FOUND" replaces "CONFIGURATION LOADED" or
        // "File not found" in the status line.
        onReScan();

        // A non-zero pick that matches any other box shows a warning and resets this box to N/A.
        // For example, choosing 80m (2) in Band1 while Band2 holds 2 sets Band1 to 0. That reset
        // fires this listener again, but 0 fails the first test, so it stops there.
        Band1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                if(Band1.getSelectedIndex() != 0){
                    if(Band1.getSelectedIndex() == Band2.getSelectedIndex()) {MESSAGE(); Band1.setSelectedIndex(0); }
                    else if(Band1.getSelectedIndex() == Band3.getSelectedIndex()) {MESSAGE(); Band1.setSelectedIndex(0); }
                    else if(Band1.getSelectedIndex() == Band4.getSelectedIndex()) {MESSAGE(); Band1.setSelectedIndex(0); }
                    else if(Band1.getSelectedIndex() == Band5.getSelectedIndex()) {MESSAGE(); Band1.setSelectedIndex(0); }
                    else if(Band1.getSelectedIndex() == Band6.getSelectedIndex()) {MESSAGE(); Band1.setSelectedIndex(0); }
                    else if(Band1.getSelectedIndex() == Band7.getSelectedIndex()) {MESSAGE(); Band1.setSelectedIndex(0); }
                    else if(Band1.getSelectedIndex() == Band8.getSelectedIndex()) {MESSAGE(); Band1.setSelectedIndex(0); }
                }
            }
        });

        // Band2 to Band8 apply the same check against the other seven boxes. Only the order of
        // comparisons differs, and since every match leads to the same reset to 0, the order has
        // no effect.
        Band2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if(Band2.getSelectedIndex() != 0){
                    if(Band2.getSelectedIndex() == Band1.getSelectedIndex()) {MESSAGE(); Band2.setSelectedIndex(0); }
                    else if(Band2.getSelectedIndex() == Band3.getSelectedIndex()) {MESSAGE(); Band2.setSelectedIndex(0); }
                    else if(Band2.getSelectedIndex() == Band4.getSelectedIndex()) {MESSAGE(); Band2.setSelectedIndex(0); }
                    else if(Band2.getSelectedIndex() == Band5.getSelectedIndex()) {MESSAGE(); Band2.setSelectedIndex(0); }
                    else if(Band2.getSelectedIndex() == Band6.getSelectedIndex()) {MESSAGE(); Band2.setSelectedIndex(0); }
                    else if(Band2.getSelectedIndex() == Band7.getSelectedIndex()) {MESSAGE(); Band2.setSelectedIndex(0); }
                    else if(Band2.getSelectedIndex() == Band8.getSelectedIndex()) {MESSAGE(); Band2.setSelectedIndex(0); }
                }
            }
        });

        Band3.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if(Band3.getSelectedIndex() != 0){
                    if(Band3.getSelectedIndex() == Band2.getSelectedIndex()) {MESSAGE(); Band3.setSelectedIndex(0); }
                    else if(Band3.getSelectedIndex() == Band1.getSelectedIndex()) {MESSAGE(); Band3.setSelectedIndex(0); }
                    else if(Band3.getSelectedIndex() == Band4.getSelectedIndex()) {MESSAGE(); Band3.setSelectedIndex(0); }
                    else if(Band3.getSelectedIndex() == Band5.getSelectedIndex()) {MESSAGE(); Band3.setSelectedIndex(0); }
                    else if(Band3.getSelectedIndex() == Band6.getSelectedIndex()) {MESSAGE(); Band3.setSelectedIndex(0); }
                    else if(Band3.getSelectedIndex() == Band7.getSelectedIndex()) {MESSAGE(); Band3.setSelectedIndex(0); }
                    else if(Band3.getSelectedIndex() == Band8.getSelectedIndex()) {MESSAGE(); Band3.setSelectedIndex(0); }
                }
            }
        });

        Band4.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if(Band4.getSelectedIndex() != 0){
                    if(Band4.getSelectedIndex() == Band2.getSelectedIndex()) {MESSAGE(); Band4.setSelectedIndex(0); }
                    else if(Band4.getSelectedIndex() == Band3.getSelectedIndex()) {MESSAGE(); Band4.setSelectedIndex(0); }
                    else if(Band4.getSelectedIndex() == Band1.getSelectedIndex()) {MESSAGE(); Band4.setSelectedIndex(0); }
                    else if(Band4.getSelectedIndex() == Band5.getSelectedIndex()) {MESSAGE(); Band4.setSelectedIndex(0); }
                    else if(Band4.getSelectedIndex() == Band6.getSelectedIndex()) {MESSAGE(); Band4.setSelectedIndex(0); }
                    else if(Band4.getSelectedIndex() == Band7.getSelectedIndex()) {MESSAGE(); Band4.setSelectedIndex(0); }
                    else if(Band4.getSelectedIndex() == Band8.getSelectedIndex()) {MESSAGE(); Band4.setSelectedIndex(0); }
                }
            }
        });

        Band5.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if(Band5.getSelectedIndex() != 0){
                    if(Band5.getSelectedIndex() == Band2.getSelectedIndex()) {MESSAGE(); Band5.setSelectedIndex(0); }
                    else if(Band5.getSelectedIndex() == Band3.getSelectedIndex()) {MESSAGE(); Band5.setSelectedIndex(0); }
                    else if(Band5.getSelectedIndex() == Band4.getSelectedIndex()) {MESSAGE(); Band5.setSelectedIndex(0); }
                    else if(Band5.getSelectedIndex() == Band1.getSelectedIndex()) {MESSAGE(); Band5.setSelectedIndex(0); }
                    else if(Band5.getSelectedIndex() == Band6.getSelectedIndex()) {MESSAGE(); Band5.setSelectedIndex(0); }
                    else if(Band5.getSelectedIndex() == Band7.getSelectedIndex()) {MESSAGE(); Band5.setSelectedIndex(0); }
                    else if(Band5.getSelectedIndex() == Band8.getSelectedIndex()) {MESSAGE(); Band5.setSelectedIndex(0); }
                }
            }
        });

        Band6.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if(Band6.getSelectedIndex() != 0){
                    if(Band6.getSelectedIndex() == Band2.getSelectedIndex()) {MESSAGE(); Band6.setSelectedIndex(0); }
                    else if(Band6.getSelectedIndex() == Band3.getSelectedIndex()) {MESSAGE(); Band6.setSelectedIndex(0); }
                    else if(Band6.getSelectedIndex() == Band4.getSelectedIndex()) {MESSAGE(); Band6.setSelectedIndex(0); }
                    else if(Band6.getSelectedIndex() == Band5.getSelectedIndex()) {MESSAGE(); Band6.setSelectedIndex(0); }
                    else if(Band6.getSelectedIndex() == Band1.getSelectedIndex()) {MESSAGE(); Band6.setSelectedIndex(0); }
                    else if(Band6.getSelectedIndex() == Band7.getSelectedIndex()) {MESSAGE(); Band6.setSelectedIndex(0); }
                    else if(Band6.getSelectedIndex() == Band8.getSelectedIndex()) {MESSAGE(); Band6.setSelectedIndex(0); }
                }
            }
        });

        Band7.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if(Band7.getSelectedIndex() != 0){
                    if(Band7.getSelectedIndex() == Band2.getSelectedIndex()) {MESSAGE(); Band7.setSelectedIndex(0); }
                    else if(Band7.getSelectedIndex() == Band3.getSelectedIndex()) {MESSAGE(); Band7.setSelectedIndex(0); }
                    else if(Band7.getSelectedIndex() == Band4.getSelectedIndex()) {MESSAGE(); Band7.setSelectedIndex(0); }
                    else if(Band7.getSelectedIndex() == Band5.getSelectedIndex()) {MESSAGE(); Band7.setSelectedIndex(0); }
                    else if(Band7.getSelectedIndex() == Band6.getSelectedIndex()) {MESSAGE(); Band7.setSelectedIndex(0); }
                    else if(Band7.getSelectedIndex() == Band1.getSelectedIndex()) {MESSAGE(); Band7.setSelectedIndex(0); }
                    else if(Band7.getSelectedIndex() == Band8.getSelectedIndex()) {MESSAGE(); Band7.setSelectedIndex(0); }
                }
            }
        });

        Band8.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if(Band8.getSelectedIndex() != 0){
                    if(Band8.getSelectedIndex() == Band1.getSelectedIndex()) {MESSAGE(); Band8.setSelectedIndex(0); }
                    else if(Band8.getSelectedIndex() == Band2.getSelectedIndex()) {MESSAGE(); Band8.setSelectedIndex(0); }
                    else if(Band8.getSelectedIndex() == Band3.getSelectedIndex()) {MESSAGE(); Band8.setSelectedIndex(0); }
                    else if(Band8.getSelectedIndex() == Band4.getSelectedIndex()) {MESSAGE(); Band8.setSelectedIndex(0); }
                    else if(Band8.getSelectedIndex() == Band5.getSelectedIndex()) {MESSAGE(); Band8.setSelectedIndex(0); }
                    else if(Band8.getSelectedIndex() == Band6.getSelectedIndex()) {MESSAGE(); Band8.setSelectedIndex(0); }
                    else if(Band8.getSelectedIndex() == Band7.getSelectedIndex()) {MESSAGE(); Band8.setSelectedIndex(0); }
                }
            }
        });

        // Shows VERSION in a modal information dialog.
        buttonInfo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JOptionPane.showMessageDialog(rootPane, "Example 2R-Controller, Vers: " + VERSION + "\r\n" +
                        "          www.company.example             www.shop.example", "About", JOptionPane.INFORMATION_MESSAGE);
            }
        });

        // Iconifies the frame, since the undecorated window has no title-bar minimize button.
        buttonMinimize.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setState(JFrame.ICONIFIED);
            }
        });

        // Re-reads the port list. onConnect disables this button while a port is open.
        buttonRescan.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onReScan();
            }
        });

        // The boolean that SEND returns is ignored here.
        buttonSend.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                SEND();
            }
        });

        // One button serves both actions: onConnect checks flagConnection to decide whether to
        // open or close.
        buttonConnect.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onConnect();
            }
        });

        buttonDefSettings.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onDefault();
            }
        });

        buttonNASettings.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                NA();
            }
        });

        buttonSave.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onSave();
            }
        });

        // Toggles the settings area. flagSet is changed before setvisual runs, because setvisual
        // reads it to pick the status-line height and the button caption. Opening enables the band
        // boxes, Programm and Default; closing disables them again.
        buttonSettings.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (!flagSet) {
                    flagSet = true;
                    setSize(w, hmax);
                    setvisual();
                    flagWork = false;

                    // Programm is enabled here whether or not a port is open. SEND itself reports
                    // "Programm fail" when there is no connection.
                    buttonSend.setEnabled(true);
                    buttonDefSettings.setEnabled(true);
                    Band1.setEnabled(true);
                    Band2.setEnabled(true);
                    Band3.setEnabled(true);
                    Band4.setEnabled(true);
                    Band5.setEnabled(true);
                    Band6.setEnabled(true);
                    Band7.setEnabled(true);
                    Band8.setEnabled(true);
                } else {
                    flagSet = false;
                    setSize(w, hmin);
                    setvisual();
                    flagWork = true;

                    buttonSend.setEnabled(false);
                    buttonDefSettings.setEnabled(false);
                    Band1.setEnabled(false);
                    Band2.setEnabled(false);
                    Band3.setEnabled(false);
                    Band4.setEnabled(false);
                    Band5.setEnabled(false);
                    Band6.setEnabled(false);
                    Band7.setEnabled(false);
                    Band8.setEnabled(false);
                }
            }
        });
    }

    /**
     * The dialog is modal, so the calling listener resets its box only after the user dismisses
     * the warning.
     */
    void MESSAGE(){
        JLabel label = new JLabel("Band already used!");
        label.setFont(new Font("Arial", Font.BOLD, 16));
        JOptionPane.showMessageDialog(this, label, "Warning", JOptionPane.INFORMATION_MESSAGE);
    }

    //ПОИСК СВОБОДНЫХ КОМ-ПОРТОВ
    private void onReScan() {
        // Clears the box first so that repeated scans don't list the same port twice.
        comboBoxPorts.removeAllItems();
        // jSSC reports the serial port names present on the system, and each is printed to the
        // console and listed.
        String[] portNames = SerialPortList.getPortNames();
        for (int i = 0; i < portNames.length; i++) {
            System.out.println(portNames[i]);
            comboBoxPorts.addItem(portNames[i]);
        }
        if (comboBoxPorts.getItemCount() == 0) {
            info.setText("NO COMs");
        } else {
            info.setText("COM FOUND");
        }
    }

    /**
     * Opens or closes the port depending on flagConnection. On the open path, a failed open
     * returns before SendConnect, so no handshake goes out.
     */
    private void onConnect() {

        // The controls switch to the connected state before the port opens. If opening fails they
        // are switched back, the status shows why, and no handshake is sent.
        if (!flagConnection) {
            flagConnection = true;
            flagWork = true;
            comboBoxPorts.setEnabled(false);
            buttonRescan.setEnabled(false);
            buttonSettings.setEnabled(true);
            buttonConnect.setText("Disconnect");
            info.setText("COM OPEN");
            // The selected item is turned into text with + "". When no ports are listed,
            // getSelectedItem gives null and the name becomes the text "null".
            serialPort = new SerialPort(comboBoxPorts.getSelectedItem() + "");

            try {
                serialPort.openPort();
                // 57600 baud, 8 data bits, 1 stop bit, no parity. The two trailing true arguments
                // raise RTS and DTR.
                serialPort.setParams(57600, SerialPort.DATABITS_8,
                        SerialPort.STOPBITS_1, SerialPort.PARITY_NONE, true, true);
                System.out.println("Port Opened");
                serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
                //Preparing a PortReader instance
                serialPort.addEventListener(new PortReader(), SerialPort.MASK_RXCHAR);//Add SerialPortEventListener
            } catch (SerialPortException ex) {
                System.out.println(ex);
                // onCancel resets the flags and controls but not the button caption, which is set
                // on the next line. The status then shows the jSSC exception type in place of
                // onCancel's text.
                onCancel();
                buttonConnect.setText("Connect");
                info.setText(ex.getExceptionType());
                return;
            }
            // Runs only after the port has opened and the listener is registered, so a reply to
            // the handshake is caught.
            SendConnect();
        } else {
            // onCancel already clears flagConnection, and the next line repeats that.
            onCancel();
            flagConnection = false;
            buttonConnect.setText("Connect");
        }
    }

    //Этот класс обрабатывает события, которые мы получаем от устройства
    public class PortReader implements SerialPortEventListener {
        /**
         * jSSC calls this from its own thread. Each event's chunk is matched as a whole: a chunk
         * starting with "D" goes to SET, exact "A0" to "A8" and "B0" to "B8" set Graphica flags,
         * and any other chunk of two or more characters is treated as the programming result.
         */
        public void serialEvent(SerialPortEvent event) {
            // For an RXCHAR event, the event value is the number of bytes waiting, so zero-byte
            // events are skipped.
            if (event.isRXCHAR() && event.getEventValue() > 0) {
                try {
                    // Reads exactly the waiting bytes, so the chunk only matches a reply that
                    // arrived on its own. For example, "A3" matches its branch, while "A3\r\n"
                    // equals none of the A/B texts and ends in the "Programm fail" branch.
                    data = serialPort.readString(event.getEventValue());

                    System.out.println(data);
                    // Chunks of one character are ignored entirely.
                    if (data.length() >= 2) {
                        if ((data.charAt(0) + "").equals("D")) {// настройки диапазонов
                            set = data;
                            System.out.println(set);
                            // SET reads the static set field assigned just above, so that
                            // assignment must come first.
                            SET();

                        } else if (data.equals("A0")) {
                            // Each A reply calls Graphica.resetA before any flag is set. "A0"
                            // stops after the reset, and "A1" to "A8" then set one matching flag.
                            // The B replies below follow the same pattern with resetB.
                            Graphica.resetA();

                        } else if (data.equals("A1")) {
                            Graphica.resetA();
                            Graphica.flagA1On = true;

                        } else if (data.equals("A2")) {
                            Graphica.resetA();
                            Graphica.flagA2On = true;

                        } else if (data.equals("A3")) {
                            Graphica.resetA();
                            Graphica.flagA3On = true;

                        } else if (data.equals("A4")) {
                            Graphica.resetA();
                            Graphica.flagA4On = true;

                        } else if (data.equals("A5")) {
                            Graphica.resetA();
                            Graphica.flagA5On = true;

                        } else if (data.equals("A6")) {
                            Graphica.resetA();
                            Graphica.flagA6On = true;

                        } else if (data.equals("A7")) {
                            Graphica.resetA();
                            Graphica.flagA7On = true;

                        } else if (data.equals("A8")) {
                            Graphica.resetA();
                            Graphica.flagA8On = true;

                        } else if (data.equals("B0")) {
                            Graphica.resetB();

                        } else if (data.equals("B1")) {
                            Graphica.resetB();
                            Graphica.flagB1On = true;

                        } else if (data.equals("B2")) {
                            Graphica.resetB();
                            Graphica.flagB2On = true;

                        } else if (data.equals("B3")) {
                            Graphica.resetB();
                            Graphica.flagB3On = true;

                        } else if (data.equals("B4")) {
                            Graphica.resetB();
                            Graphica.flagB4On = true;

                        } else if (data.equals("B5")) {
                            Graphica.resetB();
                            Graphica.flagB5On = true;

                        } else if (data.equals("B6")) {
                            Graphica.resetB();
                            Graphica.flagB6On = true;

                        } else if (data.equals("B7")) {
                            Graphica.resetB();
                            Graphica.flagB7On = true;

                        } else if (data.equals("B8")) {
                            Graphica.resetB();
                            Graphica.flagB8On = true;

                        } else if (!data.startsWith("OK")) {
                            info.setText("Programm fail");
                        }
                        else{
                            // A reply starting with "OK" marks programming complete, and setvisual
                            // re-applies the layout.
                            info.setText("Programm complete");
                            setvisual();
                        }
                    }
                } catch (SerialPortException ex) {
                    System.out.println(ex);
                }
            }
        }
    }

    /**
     * Flags are cleared before the close is attempted, so the window counts as disconnected even
     * if closePort throws. "Disconnect" appears only when the close succeeds, and the band boxes
     * keep their current enabled state.
     */
    private void onCancel() {
        flagConnection = false;
        flagWork = false;
        try {
            serialPort.closePort();
            info.setText("Disconnect");
        } catch (SerialPortException ex) {
            System.out.println(ex);
        }
        buttonRescan.setEnabled(true);
        comboBoxPorts.setEnabled(true);
        buttonSend.setEnabled(false);
        buttonDefSettings.setEnabled(false);
        System.out.println("Port Closed");
    }

    /**
     * Builds "P", then the eight band indices, then "!\r\n". Each index is a single digit from 0
     * to 9, so the defaults give "P12345678!\r\n", with the digits in the same order as a "D"
     * reply. The boxes, Programm and Default are locked until the settings button is toggled.
     */
    static boolean SEND() {
        // Returns before any port access, so nothing is written when there is no open connection.
        if (!flagConnection) {
            info.setText("Programm fail");
            return false;
        }
        info.setText("Programming...");
        flagWork = true;
        strP = "P" + Band1.getSelectedIndex() + Band2.getSelectedIndex() + Band3.getSelectedIndex() + Band4.getSelectedIndex() +
                Band5.getSelectedIndex() + Band6.getSelectedIndex() + Band7.getSelectedIndex() + Band8.getSelectedIndex() + "!\r\n";
        Band1.setEnabled(false);
        Band2.setEnabled(false);
        Band3.setEnabled(false);
        Band4.setEnabled(false);
        Band5.setEnabled(false);
        Band6.setEnabled(false);
        Band7.setEnabled(false);
        Band8.setEnabled(false);
        buttonSend.setEnabled(false);
        buttonDefSettings.setEnabled(false);

        try {
            serialPort.writeString(strP);
            System.out.println(strP);
        } catch (SerialPortException ex) {
            System.out.println(ex);
            info.setText("Programm fail");
        }
        // false is returned whatever the write outcome, and a failed write shows "Programm fail"
        // and leaves the band boxes and Programm disabled.
        return false;
    }
    /**
     * Sends "A" + Graphica.A + "!\r\n". A write error is only printed, and the return value is
     * always false.
     */
    static boolean SendA() {
        antA = "A" + Graphica.A + "!\r\n";

        try {
            serialPort.writeString(antA);
            System.out.println(antA);
        } catch (SerialPortException ex) {
            System.out.println(ex);
        }
        return false;
    }

    /**
     * Same as SendA, but with the "B" prefix and Graphica.B.
     */
    static boolean SendB() {
        antB = "B" + Graphica.B + "!\r\n";

        try {
            serialPort.writeString(antB);
            System.out.println(antB);
        } catch (SerialPortException ex) {
            System.out.println(ex);
        }
        return false;
    }

    /**
     * Sends the "C1!\r\n" handshake. The status changes to "Connected" only when the write
     * succeeds; otherwise "COM OPEN" stays.
     */
    static boolean SendConnect() {

        try {
            serialPort.writeString("C1!\r\n");
            System.out.println("C1!\r\n");
            System.out.println("Connected");
            info.setText("Connected");
        } catch (SerialPortException ex) {
            System.out.println(ex);
        }
        return false;
    }

    //ПРИМЕНЕНИЕ НАСТРОЕК ДИАПАЗОНОВ, ПОЛУЧЕННЫХ ОТ УСТРОЙСТВА
    void SET() {
        if (set.length() < 9) {
            return;
        }
        // Every box is set to 0 first so that applying the new values one by one never meets a
        // stale equal index in a later box. Without this, the duplicate listener would reset a box
        // to N/A and show a warning, for example when Band1 gets 2 while Band2 still holds 2.
        Band1.setSelectedIndex(0);
        Band2.setSelectedIndex(0);
        Band3.setSelectedIndex(0);
        Band4.setSelectedIndex(0);
        Band5.setSelectedIndex(0);
        Band6.setSelectedIndex(0);
        Band7.setSelectedIndex(0);
        Band8.setSelectedIndex(0);

        // Each character after the leading D is an ASCII digit, so subtracting 48 gives the item
        // index, e.g. "D12345678" puts 1 to 8 into Band1 to Band8. A set shorter than nine
        // characters is ignored above, and each digit from 0 to 9 selects the matching bnd entry.
        Band1.setSelectedIndex((set.charAt(1)-48));
        Band2.setSelectedIndex((set.charAt(2)-48));
        Band3.setSelectedIndex((set.charAt(3)-48));
        Band4.setSelectedIndex((set.charAt(4)-48));
        Band5.setSelectedIndex((set.charAt(5)-48));
        Band6.setSelectedIndex((set.charAt(6)-48));
        Band7.setSelectedIndex((set.charAt(7)-48));
        Band8.setSelectedIndex((set.charAt(8)-48));
    }

    /**
     * Restores the default mapping and the names "Name_1" to "Name_8". Nothing is saved or sent
     * until Save or Programm is pressed.
     */
    void onDefault(){//DEF BND
        // Zeroing first avoids passing through duplicates while indices 1 to 8 are assigned in
        // turn, just as in SET.
        Band1.setSelectedIndex(0);
        Band2.setSelectedIndex(0);
        Band3.setSelectedIndex(0);
        Band4.setSelectedIndex(0);
        Band5.setSelectedIndex(0);
        Band6.setSelectedIndex(0);
        Band7.setSelectedIndex(0);
        Band8.setSelectedIndex(0);
        Band1.setSelectedIndex(1);
        Band2.setSelectedIndex(2);
        Band3.setSelectedIndex(3);
        Band4.setSelectedIndex(4);
        Band5.setSelectedIndex(5);
        Band6.setSelectedIndex(6);
        Band7.setSelectedIndex(7);
        Band8.setSelectedIndex(8);
        for (int d = 0; d < aName.length; d++) {
            aName[d].setText("Name_" + (d + 1));
        }
    }

    /**
     * Setting a box to 0 never triggers the duplicate warning, so all eight can be cleared with no
     * dialogs.
     */
    void NA(){ //NA BND
        Band1.setSelectedIndex(0);
        Band2.setSelectedIndex(0);
        Band3.setSelectedIndex(0);
        Band4.setSelectedIndex(0);
        Band5.setSelectedIndex(0);
        Band6.setSelectedIndex(0);
        Band7.setSelectedIndex(0);
        Band8.setSelectedIndex(0);
        for (int d = 0; d < aName.length; d++) {
            aName[d].setText("N/A");
        }
    }

    /**
     * All bounds are fixed pixel positions. The settings rows sit below y = 290, so they show only
     * when the window height is hmax. Row d is placed at 315 + 20·d, so the last caption at d = 7
     * lands at 455, level with Band8.
     */
    void setvisual() {

        comboBoxPorts.setBounds(15, 230, 100, 20);
        buttonRescan.setBounds(15, 250, 100, 20);
        buttonConnect.setBounds(120, 230, 95, 40);
        buttonSettings.setBounds(220, 230, 115, 40);

        buttonNASettings.setBounds(110, 290, 75, 20);
        buttonDefSettings.setBounds(190, 290, 110, 20);

        for (int d = 0; d < antennaLabels.length; d++) {
            antennaLabels[d].setBounds(45, 315 + (d * 20), 55, 20);
            aName[d].setBounds(190, 315 + (d * 20), 110, 20);
        }

        Band1.setBounds(110, 315, 75, 20);
        Band2.setBounds(110, 335, 75, 20);
        Band3.setBounds(110, 355, 75, 20);
        Band4.setBounds(110, 375, 75, 20);
        Band5.setBounds(110, 395, 75, 20);
        Band6.setBounds(110, 415, 75, 20);
        Band7.setBounds(110, 435, 75, 20);
        Band8.setBounds(110, 455, 75, 20);

        buttonSave.setBounds(110, 480, 75, 20);
        buttonSend.setBounds(190, 480, 110, 20);

        // The status line sits 22 pixels above the current bottom edge: y = 508 at hmax and y =
        // 268 at hmin.
        if (flagSet) {
            labelPrompt.setBounds(5, hmax - 22, 10, 20);
            info.setBounds(15, hmax - 22, 250, 20);
            buttonSettings.setText("Hide Settings");
        } else {
            labelPrompt.setBounds(5, hmin - 22, 10, 20);
            info.setBounds(15, hmin - 22, 250, 20);
            buttonSettings.setText("Open Settings");
        }
    }

    /**
     * Static, so it uses only the static name fields, band boxes and status label.
     */
    static void onSave() {
        // Names lose their commas and are cut to eight characters, and are written back into the
        // fields, so the window shows exactly what is saved.
        for (int d = 0; d < aName.length; d++) {
            aName[d].setText(aName[d].getText().replace(",", ""));
            if (aName[d].getText().length() > 8) {
                aName[d].setText(aName[d].getText().substring(0, 8));
            }
        }

        // A relative path, so the file is resolved against the process's working directory, the
        // same place onLoad looks.
        File Options = new File("options.ini");
        try {
            // FileWriter replaces any existing content of options.ini.
            BufferedWriter out = new BufferedWriter(new FileWriter(Options));
            // The file is one line with no line break: eight names, then eight band indices, each
            // followed by a comma, e.g. "Name_1,...,Name_8,1,2,3,4,5,6,7,8,". Names hold no comma,
            // since onLoad splits the line at them.
            out.write(aName[0].getText() + ",");
            out.write(aName[1].getText() + ",");
            out.write(aName[2].getText() + ",");
            out.write(aName[3].getText() + ",");
            out.write(aName[4].getText() + ",");
            out.write(aName[5].getText() + ",");
            out.write(aName[6].getText() + ",");
            out.write(aName[7].getText() + ",");

            // Indices are written as decimal digits from 0 to 9, which onLoad turns back into
            // selections with Integer.parseInt.
            out.write(Band1.getSelectedIndex() + ",");
            out.write(Band2.getSelectedIndex() + ",");
            out.write(Band3.getSelectedIndex() + ",");
            out.write(Band4.getSelectedIndex() + ",");
            out.write(Band5.getSelectedIndex() + ",");
            out.write(Band6.getSelectedIndex() + ",");
            out.write(Band7.getSelectedIndex() + ",");
            out.write(Band8.getSelectedIndex() + ",");
            out.flush();
            out.close();
            info.setText("CONFIGURATION SAVED IN LOCAL FILE");
        } catch (IOException e) {
            // A write failure is only printed, and the status line keeps its previous text.
            e.printStackTrace();
        }
    }

    /**
     * This reads only the first line of options.ini, in the layout written by onSave. If the file
     * is missing, the status text is set and then the Scanner constructor throws
     * FileNotFoundException. That, and the exception of an empty or short line, is caught by the
     * constructor, which goes on with whatever was loaded.
     */
    void onLoad() throws FileNotFoundException {
        File ReadOptions = new File("options.ini");

        // Only sets the status text; execution continues to the Scanner even when the file is
        // absent.
        if (!ReadOptions.exists()) {
            info.setText("File not found");
        }

        Scanner scanner = new Scanner(ReadOptions);
        String s = scanner.nextLine();
        // split drops trailing empty strings, so the trailing comma written by onSave gives
        // exactly 16 elements: names at 0 to 7 and band indices at 8 to 15. An empty name between
        // two commas still takes its slot.
        String S_Settings[] = s.split(",");

        aName[0].setText(S_Settings[0]);
        aName[1].setText(S_Settings[1]);
        aName[2].setText(S_Settings[2]);
        aName[3].setText(S_Settings[3]);
        aName[4].setText(S_Settings[4]);
        aName[5].setText(S_Settings[5]);
        aName[6].setText(S_Settings[6]);
        aName[7].setText(S_Settings[7]);

        // onLoad runs before the band listeners are attached, so duplicate indices in the file are
        // accepted without warning. An index outside 0 to 9 makes setSelectedIndex throw
        // IllegalArgumentException.
        Band1.setSelectedIndex(Integer.parseInt(S_Settings[8]));
        Band2.setSelectedIndex(Integer.parseInt(S_Settings[9]));
        Band3.setSelectedIndex(Integer.parseInt(S_Settings[10]));
        Band4.setSelectedIndex(Integer.parseInt(S_Settings[11]));
        Band5.setSelectedIndex(Integer.parseInt(S_Settings[12]));
        Band6.setSelectedIndex(Integer.parseInt(S_Settings[13]));
        Band7.setSelectedIndex(Integer.parseInt(S_Settings[14]));
        Band8.setSelectedIndex(Integer.parseInt(S_Settings[15]));
        scanner.close();
        info.setText("CONFIGURATION LOADED");
    }

    /**
     * Construction lays out the window, loads options.ini and scans the ports, all before the
     * frame becomes visible.
     */
    public static void main(String[] args) {

        Main StartWindow = new Main();
        StartWindow.setVisible(true);
    }
}
