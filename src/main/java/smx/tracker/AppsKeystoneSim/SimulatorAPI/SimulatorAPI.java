/*
 * Builds a Swing form, run as a TrackerApp, whose buttons push edited targets, nests, tracker
 * pose, noise, material temperature and coordinate system type into the simulator through a
 * TrackerSimInterface. The constructor first fills the model fields from the data file, then seeds
 * the combo boxes and text fields from them, then lays out one grid row per addRow call. Each
 * action reads the form, changes the form's own Nest, Target, Noise or MaterialTemp objects and
 * passes them, or a whole list, to the interface. The combo boxes are kept parallel to the lists,
 * so a selected index picks the same element in both.
 */
package smx.tracker.AppsKeystoneSim.SimulatorAPI;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import smx.tracker.Tracker;
import smx.tracker.TrackerApp;

//----------------------------------------------------------------------------
// SimulatorAPI application: a form that changes the simulated world of
// TrackerKeystoneSim or TrackerVectorSim through the TrackerSimInterface the
// simulator hands over. That interface sets values and tells only the
// connected address, so the form reads its starting nests, targets, noise,
// material temperature, coordinate system type and the connected tracker's
// pose from the "temp.dat" the simulator loaded, the way the simulator
// reads it. Lengths are metres and angles radians, as in temp.dat.
//
public class SimulatorAPI extends TrackerApp {

    // Name of user data file, relative to the working directory
    private static final String DATA_FILE_NAME = "temp.dat";

    // Interface into the simulator
    private TrackerSimInterface simInterface;
    // Nests and targets, in the order the simulator holds them
    private LinkedList nestList = new LinkedList();
    /**
     * Target objects from the file followed by the tracker classmates; deleteTarget removes from
     * this list and from targetBox at the same index.
     */
    private LinkedList targetList = new LinkedList();
    private Noise noise = new Noise();
    private MaterialTemp materialTemp = new MaterialTemp();
    /**
     * Stays 0 unless a COORDINATE_SYSTEM_TYPE line gives 0 or 1; read only by the constructor to
     * preselect coordinateBox.
     */
    private int coordinateSystemType = 0;
    // x y z rx ry rz of the connected tracker
    private double[] trackerPose = new double[6];

    /**
     * Filled from targetList in list order, so its selected index is also the list index used by
     * the target actions.
     */
    private JComboBox targetBox = new JComboBox();
    /**
     * Filled from nestList in list order; selecting an item rewrites nestFields through showNest.
     */
    private JComboBox nestBox = new JComboBox();
    /**
     * The selected index itself is the type sent to the simulator, so the items must stay in the
     * order 0 then 1.
     */
    private JComboBox coordinateBox = new JComboBox(new String[] {"0 Cartesian", "1 Spherical"});
    /**
     * Created empty in the constructor, filled by showNest with the selected nest's three
     * coordinates and read back by moveNest.
     */
    private JTextField[] nestFields = new JTextField[3];
    /**
     * Seeded from trackerPose; moveTracker reads all six, the first three as position and the last
     * three as rotation.
     */
    private JTextField[] trackerFields = new JTextField[6];
    /**
     * One field per Noise amplitude, in the same order as the values of the NOISE line.
     */
    private JTextField[] noiseFields = new JTextField[4];
    private JTextField temperatureField = new JTextField(6);
    /**
     * setMaterialTemp parses this with Integer.parseInt, so a value such as 64.0 is rejected while
     * 64 is accepted.
     */
    private JTextField statusField = new JTextField(3);


//
// Constructor
//
    public SimulatorAPI(String parms, Tracker trk, JFrame frame,
                        TrackerSimInterface simInterface) {
        super(parms, trk, frame);
        this.simInterface = simInterface;

        // Runs after simInterface is set, since it asks the interface for the connected address,
        // and before the widgets are filled, since they show the loaded values.
        this.loadData(DATA_FILE_NAME);

        for (int i = 0; i < this.targetList.size(); i++) {
            this.targetBox.addItem(((Target) this.targetList.get(i)).getTargetName());
        }
        for (int i = 0; i < this.nestList.size(); i++) {
            this.nestBox.addItem(((Nest) this.nestList.get(i)).getNestName());
        }
        // The nest fields must exist before showNest below writes into them.
        for (int i = 0; i < 3; i++) {
            this.nestFields[i] = new JTextField(8);
        }
        for (int i = 0; i < 6; i++) {
            // Shows zeros when no TRACKER line matched the connected address.
            this.trackerFields[i] = new JTextField(Double.toString(this.trackerPose[i]), 6);
        }
        for (int i = 0; i < 4; i++) {
            this.noiseFields[i] = new JTextField(Double.toString(this.noise.getNoise()[i]), 6);
        }
        this.temperatureField.setText(Double.toString(this.materialTemp.getTemperature()));
        this.statusField.setText(Integer.toString(this.materialTemp.getStatus()));
        this.coordinateBox.setSelectedIndex(this.coordinateSystemType);
        // Adding the first item to an empty JComboBox selects it, so this shows the first nest;
        // with no nests the index is -1 and the fields stay empty.
        this.showNest();

        // Zero rows means as many as needed; each addRow adds exactly two panels, so every call
        // makes one row.
        this.setLayout(new GridLayout(0, 2));

        this.addRow(new JLabel("Target"), this.targetBox,
                    this.button("Current", new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            currentTarget();
                        }
                    }),
                    this.button("Block", new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            blockTarget(true);
                        }
                    }));
        // A row with an empty left cell, so the four target buttons sit two above two in the right
        // column.
        this.addRow(null, null,
                    this.button("Unblock", new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            blockTarget(false);
                        }
                    }),
                    this.button("Delete", new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            deleteTarget();
                        }
                    }));

        // Switching nests overwrites unsent edits in the nest fields with the stored position.
        this.nestBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showNest();
            }
        });
        this.addRow(new JLabel("Nest"), this.nestBox, null, null);
        this.addRow(new JLabel("Nest position"), this.fields(this.nestFields),
                    this.button("Move nest", new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            moveNest();
                        }
                    }), null);

        this.addRow(new JLabel("Tracker x y z rx ry rz"), this.fields(this.trackerFields),
                    this.button("Move tracker", new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            moveTracker();
                        }
                    }), null);

        this.addRow(new JLabel("Noise"), this.fields(this.noiseFields),
                    this.button("Set noise", new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            setNoise();
                        }
                    }), null);

        this.addRow(new JLabel("Material temperature, status"),
                    this.fields(new JTextField[] {this.temperatureField, this.statusField}),
                    this.button("Set temperature", new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            setMaterialTemp();
                        }
                    }), null);

        this.addRow(new JLabel("Coordinate system"), this.coordinateBox,
                    this.button("Set coordinates", new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            // Sends the index of the chosen item, 0 Cartesian or 1 Spherical, as
                            // the coordinate system type.
                            simInterface.setSimCoordinate(coordinateBox.getSelectedIndex());
                        }
                    }), null);
    }


//--------------------------------------------------------------------------
// Form building
//
    // Left cell: label and input; right cell: up to two buttons
    private void addRow(JLabel label, Component input, JButton b1, JButton b2) {
        JPanel left = new JPanel();
        JPanel right = new JPanel();
        if (label != null) {
            left.add(label);
        }
        if (input != null) {
            left.add(input);
        }
        if (b1 != null) {
            right.add(b1);
        }
        if (b2 != null) {
            right.add(b2);
        }
        // Both panels are added even when empty, so the two-column grid never shifts.
        this.add(left);
        this.add(right);
    }

    private JButton button(String text, ActionListener listener) {
        JButton b = new JButton(text);
        b.addActionListener(listener);
        return b;
    }

    private JPanel fields(JTextField[] textFields) {
        JPanel p = new JPanel();
        for (int i = 0; i < textFields.length; i++) {
            p.add(textFields[i]);
        }
        return p;
    }

    /**
     * Parses every field in order; a non-number throws NumberFormatException out of the calling
     * action before it changes anything or calls the simulator.
     */
    private double[] values(JTextField[] textFields) {
        double[] v = new double[textFields.length];
        for (int i = 0; i < textFields.length; i++) {
            v[i] = Double.parseDouble(textFields[i].getText().trim());
        }
        return v;
    }


//--------------------------------------------------------------------------
// Actions
//
    // The simulator takes the target at the same index of its target list and
    // points at the nest holding it
    private void currentTarget() {
        // The index is -1 when the box is empty, after every target has been deleted.
        if (this.targetBox.getSelectedIndex() < 0) {
            return;
        }
        this.simInterface.setSimCurrentTarget(this.targetBox.getSelectedIndex());
        this.simInterface.updateSimPosition();
    }

    private void blockTarget(boolean blocked) {
        if (this.targetBox.getSelectedIndex() < 0) {
            return;
        }
        // Changes the form's own Target object, using the same "Blocked" string loadData sets for
        // YES; "" clears it.
        Target target = (Target) this.targetList.get(this.targetBox.getSelectedIndex());
        if (blocked) {
            target.setTargetStatus("Blocked");
        } else {
            target.setTargetStatus("");
        }
        this.simInterface.setSimTargetBlocked(blocked, target);
    }

    // The target leaves the simulator's list, so no later move finds it
    private void deleteTarget() {
        int index = this.targetBox.getSelectedIndex();
        if (index < 0) {
            return;
        }
        // List and box lose the same index so they stay parallel; the shortened list goes to the
        // simulator before the deleted target is named to it.
        Target target = (Target) this.targetList.remove(index);
        this.targetBox.removeItemAt(index);
        this.simInterface.setSimTargetList(this.targetList);
        this.simInterface.deleteSimTarget(target);
    }

    private void showNest() {
        if (this.nestBox.getSelectedIndex() < 0) {
            return;
        }
        // Shows the stored array as it is, in whatever coordinates temp.dat gave it.
        double[] position = ((Nest) this.nestList.get(this.nestBox.getSelectedIndex())).getPosition();
        for (int i = 0; i < 3; i++) {
            this.nestFields[i].setText(Double.toString(position[i]));
        }
    }

    // The nest gets the new position (x y z or az ze distance, as the
    // coordinate system type of temp.dat); if it holds the current target the
    // tracker follows it.
    private void moveNest() {
        if (this.nestBox.getSelectedIndex() < 0) {
            return;
        }
        Nest nest = (Nest) this.nestList.get(this.nestBox.getSelectedIndex());
        // values returns a fresh array, which replaces the nest's position rather than editing the
        // old one.
        nest.setAbsPosition(this.values(this.nestFields));
        this.simInterface.setSimNestList(this.nestList);
        this.simInterface.setSimPosition(0, nest);
    }

    // The nests are placed again as seen from the tracker's new pose
    private void moveTracker() {
        // Six values x y z rx ry rz, split into a position triple and a rotation triple for
        // setSimTrkPosition.
        double[] pose = this.values(this.trackerFields);
        this.simInterface.setSimTrkPosition(new double[] {pose[0], pose[1], pose[2]},
                                            new double[] {pose[3], pose[4], pose[5]});
        this.simInterface.setSimNestList(this.nestList);
        this.simInterface.updateSimPosition();
    }

    private void setNoise() {
        // All four amplitudes are replaced together, and the same Noise object is passed on every
        // call.
        this.noise.setNoise(this.values(this.noiseFields));
        this.simInterface.setSimNoiseData(this.noise);
    }

    private void setMaterialTemp() {
        // The temperature is stored before the status is parsed, so a bad status leaves the new
        // temperature in materialTemp without sending it.
        this.materialTemp.setTemperature(Double.parseDouble(this.temperatureField.getText().trim()));
        this.materialTemp.setStatus(Integer.parseInt(this.statusField.getText().trim()));
        this.simInterface.setSimMaterialTempData(this.materialTemp);
    }


//--------------------------------------------------------------------------
// loadData method
// Reads the user data file with the simulator's rules: ';' starts a
// comment, the first quoted string is the name, the second the classmate,
// then the keyword and its values. Each tracker adds its home nest
// "TMR_<name>" and, when it names a classmate, that target, after the
// nests and targets of the file.
//
    private void loadData(String fileName) {

        // Kept apart from nestList and targetList and appended only at the end, so a short line,
        // which resets those lists, also discards these.
        LinkedList trackerNests = new LinkedList();
        LinkedList trackerTargets = new LinkedList();

        try {
            BufferedReader in = new BufferedReader(new FileReader(fileName));

            String rawInput;

            while ((rawInput = in.readLine()) != null) {
                String line = rawInput;
                String name = "";
                String classmate = "";

                // Everything from the first ';' on is dropped, including a ';' inside quotes.
                if (line.indexOf(';') != -1) {
                    line = line.substring(0, line.indexOf(';'));
                }
                // Blank and comment-only lines are skipped before tokenizing.
                if (line.trim().equals("")) {
                    continue;
                }

                int first;
                int second;
                // Each quoted pair is cut out of the line, so the second search finds the next
                // pair; for "N1" "T1" NEST 1 2 3 this gives name N1, classmate T1 and leaves NEST
                // 1 2 3. A lone quote stays in the text.
                if ((first = line.indexOf('\"')) != -1 &&
                    (second = line.indexOf('\"', first + 1)) != -1) {
                    name = line.substring(first + 1, second);
                    line = line.substring(0, first) + line.substring(second + 1);
                }
                if ((first = line.indexOf('\"')) != -1 &&
                    (second = line.indexOf('\"', first + 1)) != -1) {
                    classmate = line.substring(first + 1, second);
                    line = line.substring(0, first) + line.substring(second + 1);
                }

                StringTokenizer tok = new StringTokenizer(line, " \t\n\r");
                // A line holding only quoted strings has no token left, and the
                // NoSuchElementException ends loading through the catch below.
                String typeString = tok.nextToken();

                // Keywords not handled below are ignored.
                if (typeString.equals("TRACKER")) {
                    Nest selfNest = new Nest();
                    selfNest.setNestName("TMR_" + name);
                    selfNest.setClassmateName(classmate);
                    trackerNests.add(selfNest);
                    if (!classmate.equals("")) {
                        Target selfTarget = new Target();
                        selfTarget.setTargetName(classmate);
                        // The tracker's home nest and its classmate target name each other.
                        selfTarget.setClassmate("TMR_" + name);
                        trackerTargets.add(selfTarget);
                    }
                    // The simulator connects to the last line with its address
                    if (tok.nextToken().equals(this.simInterface.getSimIPAddress())) {
                        for (int j = 0; j < 6; j++) {
                            this.trackerPose[j] = Double.parseDouble(tok.nextToken());
                        }
                    }

                } else if (typeString.equals("NEST")) {
                    Nest nest = new Nest();
                    nest.setNestName(name);
                    nest.setClassmateName(classmate);
                    double[] position = new double[3];
                    for (int j = 0; j < 3; j++) {
                        // Exactly three values are read; extra tokens on the line are ignored.
                        position[j] = Double.parseDouble(tok.nextToken());
                    }
                    nest.setAbsPosition(position);
                    this.nestList.add(nest);

                } else if (typeString.equals("TARGET")) {
                    Target target = new Target();
                    target.setTargetName(name);
                    target.setClassmate(classmate);
                    // Any token other than YES leaves the status as a new Target has it; a missing
                    // token throws as a short line does.
                    if (tok.nextToken().equals("YES")) {
                        target.setTargetStatus("Blocked");
                    }
                    this.targetList.add(target);

                } else if (typeString.equals("MATERIAL_TEMP")) {
                    this.materialTemp.setTemperature(Double.parseDouble(tok.nextToken()));
                    this.materialTemp.setStatus(Integer.parseInt(tok.nextToken()));

                } else if (typeString.equals("NOISE")) {
                    double[] noiseData = new double[4];
                    // Reads groups of four until the tokens run out, so the last group wins: with
                    // 8 values the second four are kept; a count that is not a multiple of four
                    // throws as a short line, and no values leaves all zeros.
                    while (tok.countTokens() != 0) {
                        for (int k = 0; k < 4; k++) {
                            noiseData[k] = Double.parseDouble(tok.nextToken());
                        }
                    }
                    this.noise.setNoise(noiseData);

                } else if (typeString.equals("COORDINATE_SYSTEM_TYPE")) {
                    // No value keeps the earlier type; an out-of-range value such as 2 falls back
                    // to 0.
                    if (tok.countTokens() != 0) {
                        this.coordinateSystemType = Integer.parseInt(tok.nextToken());
                        if (this.coordinateSystemType < 0 || this.coordinateSystemType > 1) {
                            this.coordinateSystemType = 0;
                        }
                    }
                }
            }
            in.close();

            this.nestList.addAll(trackerNests);
            this.targetList.addAll(trackerTargets);

        } catch (IOException ioe) {
            // No file: the simulator runs with its default tracker and no targets
        } catch (NoSuchElementException nsee) {
            // A short line: the simulator loaded no lists either
            this.nestList = new LinkedList();
            this.targetList = new LinkedList();
        }
    }
}
