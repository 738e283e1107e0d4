package ecs.funcs;

import java.awt.Component;
import java.text.ParseException;
import java.util.Calendar;

import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

/**
 * A date picker shown as a modal OK/Cancel dialog. OK calls {@link #acceptSelection()}, which callers override to act
 * on {@link #getSelectedDate()}; Cancel leaves it uncalled.
 */
public class JDateChooser {
    /**
     * One Calendar is kept across showDialog calls, so the picker reopens on the last day accepted
     * with OK.
     */
    private final Calendar selected = Calendar.getInstance();   // today at first

    /** Show the picker over <i>parent</i>, and wait until it is dismissed. */
    public void showDialog(Component parent, String title) {
        // There is no lower or upper bound. DAY_OF_MONTH is the field the model steps.
        JSpinner spinner = new JSpinner(new SpinnerDateModel(selected.getTime(), null, null, Calendar.DAY_OF_MONTH));
        spinner.setEditor(new JSpinner.DateEditor(spinner, "MMM dd, yyyy"));
        int answer = JOptionPane.showConfirmDialog(parent, spinner, title, JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE);
        if (answer != JOptionPane.OK_OPTION)
            return;
        try {
            spinner.commitEdit();   // keep a date typed but not yet entered
        } catch (ParseException ignored) {
            // not a date: the last good one stands
        }
        // getValue is the model's date, so a typed date that does not parse leaves the earlier
        // one.
        selected.setTime((java.util.Date) spinner.getValue());
        acceptSelection();
    }

    /** Called when the dialog is closed with OK. Does nothing here. */
    public void acceptSelection() {
    }

    /** The chosen day; today until a day is chosen with OK. */
    public Calendar getSelectedDate() {
        // This is the same Calendar on every call, not a copy. Changing it changes where the
        // picker next opens.
        return selected;
    }
}
