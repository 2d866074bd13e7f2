/*
 * Modal AWT dialog for choosing an audio mixer and a master gain, and for playing a test tone
 * through that mixer. It is its own layout manager and its own listener for the buttons, the mixer
 * Choice, the gain slider and keys. The constructor builds the controls, sizes and places the
 * dialog over the controller, and shows it; being modal, it returns only after the dialog is
 * disposed. The caller then reads getDialogResponse, getSelectedMixer and getMasterGain. The gain
 * is kept as the slider value from 8 to 32 and shown or applied as 0.5 × (value − 20) dB, so from
 * −6 to +6 dB.
 */
package selmeria;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class SoundDialog extends Dialog implements LayoutManager, ActionListener, ItemListener, ChangeListener, KeyListener {
	/**
	 * Values of getDialogResponse; CANCEL equals the int default, so the response is CANCEL unless
	 * OK was pressed.
	 */
	public static final int CANCEL = 0;
	public static final int CONFIRM = 1;

	private Controller mController;

	private Button mOKButton;
	private Button mCancelButton;
	private Button mPlayButton;

	private JSlider mMasterGainControl;
	private Label mMasterGainLabel;

	private Choice mMixerMenu;

	/**
	 * Parallel arrays with the same index; a null Mixer entry keeps that mixer out of the menu and
	 * out of playback.
	 */
	private Mixer.Info mMixerInfo[];
	private Mixer mMixer[];

	private int mDialogResponse;

	private String mSelectedMixer;
	/**
	 * Raw slider value, not decibels: for example 26 means 0.5 × (26 − 20) = 3.0 dB.
	 */
	private int mMasterGain;

	/**
	 * Makes the first paint move focus to the Cancel button only once.
	 */
	private boolean mFocusSet;

//-----------------------------------------------------------------------------------------------

	public SoundDialog(Controller theController, Mixer.Info theMixerInfo[], Mixer theMixer[], String theSelectedMixer, int theMasterGain) {
		super(theController, Strings.getString(Strings.MIXER_SETTINGS));

		mController = theController;
		setBackground(Controller.fillColor);

		setResizable(false);
		setModal(true);

		// Creates the native peer early, so getInsets returns the real border sizes used below for
		// the dialog size and position.
		addNotify();
		addKeyListener(this);

		// layoutContainer places every control at fixed pixel positions, and the size is set here
		// rather than taken from the layout.
		setLayout(this);

		mFocusSet = false;

		addWindowListener(
				new WindowAdapter() {
					public void windowClosing(WindowEvent e) {
						// Closing the window by its frame control counts as a cancel.
						mDialogResponse = CANCEL;
						dispose();
					}
				}
		);

		mMixerInfo = theMixerInfo;
		mMixer = theMixer;

		mSelectedMixer = theSelectedMixer;
		mMasterGain = theMasterGain;

		mMixerMenu = new Choice();

		mMixerMenu.addItemListener(this);
		mMixerMenu.select(mSelectedMixer);
		add(mMixerMenu);

		mPlayButton = new Button(Strings.getString(Strings.PLAY_TONE));
		mPlayButton.addActionListener(this);
		add(mPlayButton);

		// Horizontal slider from 8 to 32, starting at the gain passed in.
		mMasterGainControl = new JSlider(JSlider.HORIZONTAL, 8, 32, mMasterGain);
		mMasterGainControl.setBackground(Controller.fillColor);
		mMasterGainControl.addChangeListener(this);
		add(mMasterGainControl);

		mMasterGainLabel = new Label();
		setMasterGainLabel();
		add(mMasterGainLabel);

		// Populate the mixer menu with the available mixers:
		for (int i = 0; i < mMixerInfo.length; i++) {
			// Each menu entry is Mixer.Info.toString(); the same text is stored as the selection
			// and matched again in processPlayButton.
			if (mMixer[i] != null)
				mMixerMenu.addItem(mMixerInfo[i].toString());
		}

		// Select the default mixer:
		mMixerMenu.select(mSelectedMixer);

		//----
		mOKButton = new Button(Strings.getString(Strings.DLG_OK));
		mOKButton.addActionListener(this);
		add(mOKButton);

		mCancelButton = new Button(Strings.getString(Strings.DLG_CANCEL));
		mCancelButton.addActionListener(this);
		add(mCancelButton);

		//----

		int mainx = mController.getLocation().x;
		int mainy = mController.getLocation().y;
		int mainWidth = mController.getSize().width;

		// The content area is 370 × 180 pixels plus borders. x centres the dialog on the
		// controller: with the controller at x 100, width 800, and a dialog width of 380, x = 100
		// + 210 = 310. y sits twice the top inset below the controller's top.
		int width = 370 + getInsets().left + getInsets().right;
		int height = 180 + getInsets().top + getInsets().bottom;

		int x = mainx + ((mainWidth - width) / 2);

		setSize(width, height);
		setLocation(x, mainy + (2 * getInsets().top));
		// Because the dialog is modal, this call blocks until dispose runs.
		setVisible(true);
	}

//-----------------------------------------------------------------------------------------------

	public final void dispose() {
		// Only the controls are released; the response, mixer name and gain fields are kept so the
		// getters still work after the dialog closes.
		mOKButton = null;
		mCancelButton = null;
		mPlayButton = null;

		mMasterGainControl = null;
		mMasterGainLabel = null;

		mMixerMenu = null;

		super.dispose();
	}

//-----------------------------------------------------------------------------------------------

	public final int getDialogResponse() {
		return mDialogResponse;
	}

	public final String getSelectedMixer() {
		return mSelectedMixer;
	}

	public final int getMasterGain() {
		return mMasterGain;
	}

//-----------------------------------------------------------------------------------------------

	public final void paint(Graphics theGraphics) {
		int w = getSize().width;
		int h = getSize().height;
		int top = getInsets().top;
		int bottom = getInsets().bottom;
		int left = getInsets().left;
		int right = getInsets().right;

		// Draws a frame 15 pixels inside the borders before the components paint, so the controls
		// appear on top of it.
		mController.paintBox(theGraphics, 15 + left, 15 + top, w - right - 15, h - bottom - 15, null);
		super.paint(theGraphics);

		if (!mFocusSet) {
			mFocusSet = true;
			mCancelButton.requestFocus();
		}
	}

//-----------------------------------------------------------------------------------------------

	public final void addLayoutComponent(String theString, Component theComponent) {
	}

	public final void removeLayoutComponent(Component theComponent) {
	}

	public final Dimension preferredLayoutSize(Container theContainer) {
		// Both size queries report a zero dimension because the dialog sets its own fixed size.
		return Controller.DIM0;
	}

	public final Dimension minimumLayoutSize(Container theContainer) {
		return Controller.DIM0;
	}

	public final void layoutContainer(Container theContainer) {
		int left = getInsets().left;
		int top = getInsets().top;

		int spc4 = Controller.getSpc4();
		int spc5 = Controller.getSpc5();

		// The Choice is at most 24 pixels high, and its bottom edge sits at top + 55 − spc4.
		int h1 = Math.min(mMixerMenu.getPreferredSize().height, 24);

		mPlayButton.setBounds(left + 30, top + 30, 130, 27);

		mMixerMenu.setBounds(left + 175, top + 55 - h1 - spc4, 170, h1);

		mMasterGainControl.setBounds(left + 25, top + 83, 140, 20);
		mMasterGainLabel.setBounds(left + 175, top + 83, 160, 20);

		// Both buttons grow upward by spc5 while their bottom edge stays at top + 150.
		mOKButton.setBounds(left + 55, top + 123 - spc5, 110, 27 + spc5);
		mCancelButton.setBounds(left + 205, top + 123 - spc5, 110, 27 + spc5);
	}

//-----------------------------------------------------------------------------------------------

	public final void keyPressed(KeyEvent theKeyEvent) {
		// Escape always cancels; Enter cancels only when the Cancel button is the event source.
		if ((theKeyEvent.getKeyCode() == KeyEvent.VK_ESCAPE)
			|| (theKeyEvent.getSource() ==  mCancelButton && theKeyEvent.getKeyCode() == KeyEvent.VK_ENTER))
			processCancelButton();
	}

	public final void keyTyped(KeyEvent theKeyEvent) {
	}

	public final void keyReleased(KeyEvent theKeyEvent) {
	}

//-----------------------------------------------------------------------------------------------

	public void actionPerformed(ActionEvent theActionEvent) {
		if (theActionEvent.getSource() == mOKButton) {
			processOKButton();
		} else if (theActionEvent.getSource() == mCancelButton) {
			processCancelButton();
		} else if (theActionEvent.getSource() ==  mPlayButton) {
			processPlayButton();
		}
	}

//-----------------------------------------------------------------------------------------------

	public void itemStateChanged(ItemEvent theItemEvent) {
		if (theItemEvent.getSource() == mMixerMenu) {
			if (mSelectedMixer != mMixerMenu.getSelectedItem()) {
				// The selection is stored as its display text, and focus moves to the gain slider.
				mSelectedMixer = mMixerMenu.getSelectedItem();
				mMasterGainControl.requestFocus();
			}
		}
	}

//-----------------------------------------------------------------------------------------------

	public final void stateChanged(ChangeEvent theChangeEvent) {
		if (theChangeEvent.getSource() == mMasterGainControl) {
			// Runs on every slider change, including during a drag, so the label follows the knob.
			mMasterGain = mMasterGainControl.getValue();
			setMasterGainLabel();
		}
	}

//-----------------------------------------------------------------------------------------------
//	private methods
//-----------------------------------------------------------------------------------------------

	private void processPlayButton() {
		int sampleRate = 0xAC44;							// sampling frequency = 44100

		// The tone is 16-bit signed, two-channel, big-endian PCM, so each frame takes 4 bytes.
		AudioFormat format = new AudioFormat((float) sampleRate, 16, 2, true, true);

		DataLine.Info info = new DataLine.Info(SourceDataLine.class, format);

		boolean lineSet = false;
		SourceDataLine line = null;

		try {
			// Every mixer whose name matches is tried, so the last match is used. If getLine
			// throws, lineSet stays false and nothing plays.
			for (int i = 0; i < mMixerInfo.length; i++) {
				if (mMixer[i] != null) {
					if (mMixerInfo[i].toString().equals(mSelectedMixer)) {
						line = (SourceDataLine) mMixer[i].getLine(info);
					}
				}
			}

			lineSet = true;
		} catch (Exception e) {
		}

		if (lineSet && line != null) {
			try {
				// Asks for a 0x20000-byte buffer. The line may grant another size, so the chunk
				// size below is taken from getBufferSize.
				line.open(format, 0x20000);

				if (line.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
					FloatControl gainControl = (FloatControl) line.getControl(FloatControl.Type.MASTER_GAIN);
					// Applied only if the line offers MASTER_GAIN, using the same mapping as the
					// label: slider value 26 gives 3.0 dB.
					gainControl.setValue(0.5f * (mMasterGainControl.getValue() - 20));
				}

				// One third of the line buffer, rounded down to whole 4-byte frames: 131072 / 12 =
				// 10922, × 4 = 43688 bytes.
				int bufferSize = 4 * (line.getBufferSize() / 12);
				byte buffer[] = new byte[bufferSize];

				line.start();

				int bufferPosition = 0;
				int value;

				// The bound is inclusive, giving 3 × 44100 + 1 frames. Each sample is written high
				// byte first, and the same value goes to both channels.
				for (int i = 0; i <= (3 * sampleRate); i++) {
					value = (int) (0x7FFF * Math.sin(i * 2764.0 / sampleRate));
					buffer[bufferPosition++] = (byte) (value >> 8);
					buffer[bufferPosition++] = (byte) (value);
					buffer[bufferPosition++] = (byte) (value >> 8);
					buffer[bufferPosition++] = (byte) (value);

					// The chunk is flushed when full or at the last frame. write blocks until the
					// line has taken the bytes, which paces this loop.
					if ((bufferPosition == bufferSize) || (i == (3 * sampleRate))) {
						line.write(buffer, 0, bufferPosition);
						bufferPosition = 0;
					}
				}
			} catch (Exception e) {
			}
			// Runs after the try, so stop and close happen even if opening or writing threw.
			line.stop();
			line.close();
		}

		mMasterGainControl.requestFocus();
	}

//-----------------------------------------------------------------------------------------------

	private void processOKButton() {
		mDialogResponse = CONFIRM;
		dispose();
	}

//-----------------------------------------------------------------------------------------------

	private void processCancelButton() {
		mDialogResponse = CANCEL;									// or <esc> key aborts dialog
		dispose();
	}

//-----------------------------------------------------------------------------------------------

	private void setMasterGainLabel() {
		// For example, a gain value of 14 gives 0.5 × (14 − 20) = −3.0, and the label reads the
		// MASTER_GAIN text followed by "-3.0 dB".
		mMasterGainLabel.setText(new StringBuffer().append(Strings.getString(Strings.MASTER_GAIN)).append(0.5f * (mMasterGain - 20)).append(" dB").toString());
	}

//-----------------------------------------------------------------------------------------------
}
