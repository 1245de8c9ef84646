/*
 * Modal date picker: showDialog sets the year and month combos and the day from a given date,
 * blocks in setVisible until OK or Cancel hides the dialog, then returns the chosen date or null.
 * Every combo change runs itemStateChanged, which refills a Monday-first grid of day labels from
 * the shared calendar and keeps the selected day inside the new month. The selection is the single
 * selectedLabel, changed by mouse clicks and arrow keys and redrawn on focus changes. The year
 * combo only covers 2000 to 2100, and its index is the year minus 2000.
 */
package de.teldelin.utilities;

import de.solrotix.utilities.config.Settings;

import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

public final class CalendarDialog extends JDialog implements ActionListener, FocusListener, ItemListener, KeyListener, MouseListener {
   private ResourceBundle messages;
   private String[] monthNames;
   private String[] dayNames;
   private static final Color blackColor = Color.black;
   private static final Color blueColor = Color.blue;
   private static final Color whiteColor = Color.white;
   /**
    * Blue, but shown only behind an opaque label, which selectLabel makes only the selected one,
    * giving white text on blue.
    */
   private static final Color cellBackground;
   private static final Border emptyBorder;
   private static final Border highlightBorder;
   private GregorianCalendar calendar;
   /**
    * Indexed [row][column]: row 0 holds the weekday headings, rows 1 to 6 hold the weeks, and
    * column 0 is Monday.
    */
   private JLabel[][] dayCells;
   private FocusablePanel dayGrid;
   private JComboBox monthBox;
   private JComboBox yearBox;
   private JButton okButton;
   private JButton cancelButton;
   /**
    * Column of day 1 in the grid, 0 for Monday through 6 for Sunday, recomputed on every month or
    * year change.
    */
   private int firstDayOffset;
   private int daysInMonth;
   /**
    * Null until the first selection; its text is the day number that getSelectedDay parses.
    */
   private JLabel selectedLabel;
   /**
    * Set only by the OK button and reset on each showDialog call, so it tells showDialog how the
    * dialog was closed.
    */
   private boolean confirmed;

   private void buildUi() {
      this.monthNames = new String[]{this.messages.getString("TimerFrame.January"), this.messages.getString("TimerFrame.February"), this.messages.getString("TimerFrame.March"), this.messages.getString("TimerFrame.April"), this.messages.getString("TimerFrame.May"), this.messages.getString("TimerFrame.June"), this.messages.getString("TimerFrame.July"), this.messages.getString("TimerFrame.August"), this.messages.getString("TimerFrame.September"), this.messages.getString("TimerFrame.October"), this.messages.getString("TimerFrame.November"), this.messages.getString("TimerFrame.December")};
      this.dayNames = new String[]{this.messages.getString("TimerFrame.Monday.Short"), this.messages.getString("TimerFrame.Tuesday.Short"), this.messages.getString("TimerFrame.Wednesday.Short"), this.messages.getString("TimerFrame.Thursday.Short"), this.messages.getString("TimerFrame.Friday.Short"), this.messages.getString("TimerFrame.Saturday.Short"), this.messages.getString("TimerFrame.Sunday.Short")};
      this.calendar = new GregorianCalendar();
      this.monthBox = new JComboBox(this.monthNames);
      this.monthBox.addItemListener(this);
      this.yearBox = new JComboBox();

      int row;
      // Index i holds year 2000 + i; showDialog and itemStateChanged both depend on this mapping.
      for(row = 2000; row <= 2100; ++row) {
         this.yearBox.addItem(Integer.toString(row));
      }

      this.yearBox.addItemListener(this);
      this.dayCells = new JLabel[7][7];

      int column;
      for(row = 0; row < 7; ++row) {
         this.dayCells[0][row] = new JLabel(this.dayNames[row], JLabel.RIGHT);
         this.dayCells[0][row].setForeground(blackColor);
      }

      for(row = 1; row < 7; ++row) {
         for(column = 0; column < 7; ++column) {
            // A single space marks an empty cell: mouseClicked ignores such cells, and
            // getSelectedDay gets -1 from them because the text does not parse.
            this.dayCells[row][column] = new JLabel(" ", JLabel.RIGHT);
            this.dayCells[row][column].setForeground(blueColor);
            this.dayCells[row][column].setBackground(cellBackground);
            this.dayCells[row][column].setBorder(emptyBorder);
            this.dayCells[row][column].addMouseListener(this);
         }
      }

      this.okButton = new JButton("Ok");
      this.okButton.addActionListener(this);
      this.cancelButton = new JButton("Cancel");
      this.cancelButton.addActionListener(this);
      JPanel selectionPanel;
      (selectionPanel = new JPanel()).add(this.yearBox);
      selectionPanel.add(this.monthBox);
      // 7 by 7 with a 5 pixel horizontal gap, filled row by row below so each position matches its
      // dayCells index.
      this.dayGrid = new FocusablePanel(new GridLayout(7, 7, 5, 0));
      this.dayGrid.addFocusListener(this);
      this.dayGrid.addKeyListener(this);

      for(row = 0; row < 7; ++row) {
         for(column = 0; column < 7; ++column) {
            this.dayGrid.add(this.dayCells[row][column]);
         }
      }

      this.dayGrid.setBackground(Color.white);
      this.dayGrid.setBorder(BorderFactory.createLoweredBevelBorder());
      JPanel gridPanel;
      (gridPanel = new JPanel()).add(this.dayGrid);
      JPanel buttonPanel;
      (buttonPanel = new JPanel()).add(this.okButton);
      buttonPanel.add(this.cancelButton);
      Container contentPane;
      (contentPane = this.getContentPane()).add("North", selectionPanel);
      contentPane.add("Center", gridPanel);
      contentPane.add("South", buttonPanel);
      // Packed after all content is added so the fixed, non-resizable size fits it; a null
      // reference centres the dialog on the screen.
      this.pack();
      this.setResizable(false);
      this.setLocationRelativeTo(null);
   }

   /**
    * Returns -1 when nothing is selected or the selected label is blank, otherwise its day number.
    */
   private int getSelectedDay() {
      if (this.selectedLabel == null) {
         return -1;
      } else {
         try {
            return Integer.parseInt(this.selectedLabel.getText());
         } catch (NumberFormatException e) {
            return -1;
         }
      }
   }

   /**
    * Resets the previous label, then highlights the new one; the focus handlers pass the current
    * label again just to redraw it, since the yellow border is only drawn while the grid has
    * focus.
    */
   private void selectLabel(JLabel label) {
      if (this.selectedLabel != null) {
         this.selectedLabel.setForeground(blueColor);
         this.selectedLabel.setOpaque(false);
         this.selectedLabel.setBorder(emptyBorder);
      }

      this.selectedLabel = label;
      this.selectedLabel.setForeground(whiteColor);
      this.selectedLabel.setOpaque(true);
      if (this.dayGrid.hasFocus()) {
         this.selectedLabel.setBorder(highlightBorder);
      }

   }

   /**
    * Same position formula as itemStateChanged: if the month starts on Wednesday (offset 2), day
    * 15 gives index 16, so row 16 / 7 + 1 = 3 and column 16 % 7 = 2.
    */
   private void selectDay(int day) {
      this.selectLabel(this.dayCells[(day + this.firstDayOffset - 1) / 7 + 1][(day + this.firstDayOffset - 1) % 7]);
   }

   /**
    * Both buttons hide the dialog, which ends the blocking setVisible call in showDialog; only OK
    * marks the result as confirmed.
    */
   public final void actionPerformed(ActionEvent e) {
      if (e.getSource() == this.okButton) {
         this.confirmed = true;
      }

      this.setVisible(false);
   }

   public final void focusGained(FocusEvent e) {
      this.selectLabel(this.selectedLabel);
   }

   public final void focusLost(FocusEvent e) {
      this.selectLabel(this.selectedLabel);
   }

   /**
    * Runs for both the deselect and select events of each combo change; the refill gives the same
    * result each time, so the repeat is harmless.
    */
   public final void itemStateChanged(ItemEvent e) {
      int selectedDay = this.getSelectedDay();

      int i;
      // Only rows 1, 5 and 6 can keep stale text: day 1 sits at index 0 to 6 and every month has
      // at least 28 days, so rows 2 to 4 are always fully rewritten below.
      for(i = 0; i < 7; ++i) {
         this.dayCells[1][i].setText(" ");
         this.dayCells[5][i].setText(" ");
         this.dayCells[6][i].setText(" ");
      }

      // Day 1 exists in every month, so changing month and year cannot roll the date into the
      // following month.
      this.calendar.set(Calendar.DATE, 1);
      this.calendar.set(Calendar.MONTH, this.monthBox.getSelectedIndex());
      this.calendar.set(Calendar.YEAR, this.yearBox.getSelectedIndex() + 2000);
      // columns start on Monday
      this.firstDayOffset = (this.calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
      // Takes leap years into account, for example 29 for February 2024 and 28 for February 2023.
      this.daysInMonth = this.calendar.getActualMaximum(Calendar.DATE);

      for(i = 0; i < this.daysInMonth; ++i) {
         this.dayCells[(i + this.firstDayOffset) / 7 + 1][(i + this.firstDayOffset) % 7].setText(String.valueOf(i + 1));
      }

      // A day missing from the new month is clamped to its last day, so 31 chosen in January
      // becomes 30 when April is picked.
      if (selectedDay != -1) {
         if (selectedDay > this.daysInMonth) {
            selectedDay = this.daysInMonth;
         }

         this.selectDay(selectedDay);
      }

   }

   public final void keyPressed(KeyEvent e) {
      int selectedDay = this.getSelectedDay();
      // Each arrow key moves the selection only if the target day stays within 1 to daysInMonth.
      switch(e.getKeyCode()) {
      case KeyEvent.VK_LEFT:
         if (selectedDay > 1) {
            this.selectDay(selectedDay - 1);
         }
         break;
      case KeyEvent.VK_UP:
         // Up moves one week back, for example from day 10 to day 3, and is ignored on days 1 to
         // 7.
         if (selectedDay > 7) {
            this.selectDay(selectedDay - 7);
         }
         break;
      case KeyEvent.VK_RIGHT:
         if (selectedDay < this.daysInMonth) {
            this.selectDay(selectedDay + 1);
         }
         break;
      case KeyEvent.VK_DOWN:
         // Down moves one week forward, so in a 31-day month day 24 may still go to 31 but day 25
         // stays put.
         if (selectedDay <= this.daysInMonth - 7) {
            this.selectDay(selectedDay + 7);
         }
      }

   }

   public final void keyReleased(KeyEvent e) {
   }

   public final void keyTyped(KeyEvent e) {
   }

   public final void mouseClicked(MouseEvent e) {
      JLabel label;
      // Clicks on blank cells change nothing, but the grid still takes focus so arrow keys work
      // and the border appears.
      if (!(label = (JLabel)e.getSource()).getText().equals(" ")) {
         this.selectLabel(label);
      }

      this.dayGrid.requestFocus();
   }

   public final void mouseEntered(MouseEvent e) {
   }

   public final void mouseExited(MouseEvent e) {
   }

   public final void mousePressed(MouseEvent e) {
   }

   public final void mouseReleased(MouseEvent e) {
   }

   public CalendarDialog(Frame owner, String title, Settings settings) {
      // Modal, so setVisible(true) in showDialog blocks until the dialog is hidden.
      super(owner, title, true);
      this.messages = settings.getMessages();
      this.buildUi();
   }

   public final Date showDialog(Date date) {
      // Day, month and year are read before the combos change, because those changes run
      // itemStateChanged, which resets the shared calendar to day 1.
      this.calendar.setTime(date);
      int day = this.calendar.get(Calendar.DATE);
      int month = this.calendar.get(Calendar.MONTH);
      int year = this.calendar.get(Calendar.YEAR);
      // JComboBox throws IllegalArgumentException for an index out of range, which happens for a
      // year outside 2000 to 2100.
      this.yearBox.setSelectedIndex(year - 2000);
      this.monthBox.setSelectedIndex(month);
      this.selectDay(day);
      this.confirmed = false;
      // Blocks here until actionPerformed hides the dialog.
      this.setVisible(true);
      if (!this.confirmed) {
         return null;
      } else {
         // The calendar still holds the time of day from the date passed in, so the returned date
         // keeps that time; the day is within the month because itemStateChanged clamps it.
         this.calendar.set(Calendar.DATE, this.getSelectedDay());
         this.calendar.set(Calendar.MONTH, this.monthBox.getSelectedIndex());
         this.calendar.set(Calendar.YEAR, this.yearBox.getSelectedIndex() + 2000);
         return this.calendar.getTime();
      }
   }

   static {
      // Static fields built once and shared by every dialog instance.
      cellBackground = blueColor;
      emptyBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);
      highlightBorder = BorderFactory.createLineBorder(Color.yellow, 1);
   }
}
