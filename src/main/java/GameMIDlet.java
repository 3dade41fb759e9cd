/*
 * Holds a GameCanvas back behind a subscription check chosen by the TYPE application property,
 * then puts the canvas on screen. startApp shows a check form and starts a thread whose run method
 * reads a small record in the "check" record store. run then either shows the game or leaves quit,
 * retry and subscribe commands on the form, and writes the record back. With TYPE "TCC" the answer
 * comes from an HTTP reply made of key=value; pairs, and with TYPE "FET" it comes from comparing
 * the DL_DATE property with the device clock. commandAction acts on the buttons of the check form
 * and of a dialog form.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class GameMIDlet extends MIDlet implements CommandListener, Runnable {

	private Form mainForm;
	public GameCanvas game;
	public Display display;
	Command exitCommand = new Command("離開", Command.EXIT, 1);

	/**
	 * 1 for TYPE "TCC" and 2 for "FET", set by startApp and read by run to choose the check; for
	 * any other value run checks nothing.
	 */
	int gameType;
	private static final Command retryCommand = new Command("重試",
			Command.OK, 1);
	private static final Command cancelCommand = new Command("取消",
			Command.CANCEL, 1);
	private static final Command quitCommand = new Command("離開",
			Command.EXIT, 1);


	private static final Command subscribeCommand = new Command("去月租網",
			Command.EXIT, 1);
	/**
	 * When commandAction sees this command on dialogForm it clears both fields and shows the game.
	 */
	public Command dialogCommand;
	public Form dialogForm;
	/**
	 * When true, startApp skips the check and shows the game for either TYPE.
	 */
	private boolean verified;
	/**
	 * When set, run's TCC branch keeps a counter of -1 and shows nothing, whatever the server
	 * replied.
	 */
	private boolean authFailed;
	/**
	 * Filled by verifyServerResponse with the auth= value of a successful reply or the msg= value
	 * otherwise; run turns it into the status it acts on.
	 */
	private String serverMessage;
	private Form checkForm;
	/**
	 * One shared text line on checkForm, into which startApp, run and showError all write progress
	 * and errors.
	 */
	static StringItem statusItem = new StringItem("", "");

	String emptyText;
	RecordStore recordStore;
	static StringBuffer logBuffer = new StringBuffer();
	String dlDate;
	/**
	 * Taken once in the constructor, so isSubscriptionValid compares DL_DATE with the time the
	 * MIDlet was created.
	 */
	Calendar calendar;

	public GameMIDlet() {
		new Command("確定", Command.OK, 1);
		mainForm = new Form("More Fun Game!");

		checkForm = new Form("檢查月租");

		emptyText = "";
		recordStore = null;
		dlDate = "";
		this.calendar = Calendar.getInstance();

		display = Display.getDisplay(this);
		game = new GameCanvas(this);

	}

	/**
	 * With no TYPE property the game is shown at once. "TCC" or "FET" without verified puts up
	 * checkForm and starts run on a new thread. Any other TYPE returns and leaves the screen
	 * unchanged.
	 */
	public void startApp() {
		String s;
		if ((s = getAppProperty("TYPE")) != null) {
			if (s.equals("TCC")) {
				gameType = 1;
				System.out.println("1");
				if (!verified) {
					checkForm.addCommand(cancelCommand);
					checkForm.setCommandListener(this);
					String url = getAppProperty("URL_WAP");
					statusItem.setText("連接月租伺服機中...");
					checkForm.append(statusItem);
					Display.getDisplay(this).setCurrent(checkForm);
					// The record store and HTTP work in run can block, so it runs on its own
					// thread while the form keeps answering Cancel.
					new Thread(this).start();
					return;
				}
			} else if (s.equals("FET")) {
				gameType = 2;
				if (verified) {
					showScreen(game);
				} else {
					checkForm.addCommand(cancelCommand);
					checkForm.setCommandListener(this);
					String url = getAppProperty("URL_WAP");
					statusItem.setText("連接月租伺服機中...");
					checkForm.append(statusItem);
					Display.getDisplay(this).setCurrent(checkForm);
					new Thread(this).start();
				}
				System.out.println("2");

				return;
			} else {
				return;
			}
		}
		showScreen(game);
	}

	/**
	 * Does nothing when the demo property is non-empty. For TCC the record holds two bytes, a
	 * launch counter and a paid flag. For FET it holds three: the counter, a check flag and a
	 * result code.
	 */
	public void run() {
		int continueGame = -1;
		int hasSubscribed = 0;
		String demoEnable = getAppProperty("demo");
		System.out.println("d--" + demoEnable);
		try {
			if (demoEnable == null || demoEnable.equals("")) {

				if (gameType == 1) {
					recordStore = RecordStore.openRecordStore("check", true);
					// On first run a zero-filled record becomes record 1, so the first launch
					// reads counter 0 and paid 0 and goes to the server.
					if (recordStore.getNumRecords() == 0) {
						recordStore.addRecord(new byte[2], 0, 2);
					}

					byte[] chcheckBuffer = recordStore.getRecord(1);
					ByteArrayInputStream bais = new ByteArrayInputStream(
							chcheckBuffer);
					// ByteArrayInputStream.read returns each byte as 0 to 255, so stored values
					// come back unsigned.
					int marks = bais.read();
					int hasPayed = bais.read();
					continueGame = marks;
					// The server is asked whenever either byte is zero; otherwise the launch is
					// only counted locally.
					if (hasPayed == 0 || marks == 0) {
						try {
							String status;
							String checkUrl = getAppProperty("URL_CHECK");
							// A true result means reply code 0 with the auth value in
							// serverMessage. On false, a null message becomes "FAILED" and any
							// other message is used as the status.
							if (verifyServerResponse(checkUrl)) {
								status = parseAuthUrl(serverMessage);
							} else if (serverMessage == null) {
								status = "FAILED";
							} else {
								status = serverMessage;
							}

							if (authFailed) {
								continueGame = -1;
							} else if (status == "OK") {
								continueGame = marks;
								hasSubscribed = 1;
								showScreen(game);
							} else if (status == "FAILED") {
								statusItem.setText("伺服機暫時無法連線");
								statusItem.setText(emptyText);
								continueGame = -1;
								checkForm.removeCommand(cancelCommand);
								checkForm.addCommand(quitCommand);
								checkForm.addCommand(retryCommand);
								checkForm.addCommand(subscribeCommand);
							} else {
								continueGame = -1;
								statusItem.setText(status);
								statusItem.setText(emptyText);
								checkForm.removeCommand(cancelCommand);
								checkForm.addCommand(quitCommand);

								checkForm.addCommand(subscribeCommand);

							}
						} catch (IOException ioe) {
							// Both catches keep continueGame at the stored counter and fall
							// through to saveProgress, which saves it one higher.
							showError(statusItem.getText() + "\n"
									+ ioe.toString() + "\n" + logBuffer);
						} catch (SecurityException se) {
							showError("請玩家允許這程式使用網路!");
						}
					} else {
						hasSubscribed = 1;
						// the stored launch counter wraps, so the subscription is checked again later
						if (continueGame >= 4) {
							// Example: a stored 1 is read as 1 and saved as 2. When a launch reads
							// 4, the counter becomes -1 and is saved as 0, and the next launch
							// goes to the server.
							continueGame = -1;
						}
						showScreen(game);
					}
					// Saves continueGame + 1 and closes the store. A -1 from any branch is
					// therefore saved as 0, which forces a server check on the next launch.
					saveProgress(continueGame, hasSubscribed);
				} else if (gameType == 2) {

					recordStore = RecordStore.openRecordStore("check", true);
					if (recordStore.getNumRecords() == 0) {
						recordStore.addRecord(new byte[3], 0, 3);
					}

					byte[] chcheckBuffer = recordStore.getRecord(1);
					ByteArrayInputStream bais = new ByteArrayInputStream(
							chcheckBuffer);
					int marks = bais.read();
					int hasPayed;
					String status;
					// The middle byte is skipped. A third byte of 2 is written by a failed date
					// check, so once a failure is stored every later launch fails here without
					// reading the date.
					bais.read();
					if ((hasPayed = bais.read()) == 2) {
						status = "FAILED";
					} else if (isSubscriptionValid() == 0) {
						// Both outcomes raise the counter through saveResult, which also closes
						// the store.
						saveResult(marks, 0, 2);
						status = "FAILED";
					} else {
						saveResult(marks, 1, 1);
						status = "OK";
					}
					if (status.equals("FAILED")) {
						statusItem.setText(emptyText);
						checkForm.removeCommand(cancelCommand);
						checkForm.addCommand(quitCommand);

						checkForm.addCommand(subscribeCommand);

					} else {
						showScreen(game);
					}
				}
			}

		} catch (RecordStoreException ex) {
			// On a record store error the store is closed if it was opened, a failing close is
			// ignored, and checkForm stays up with the commands it already had.
			if (recordStore != null) {
				try {
					recordStore.closeRecordStore();
				} catch (RecordStoreException rse) {
				}
			}
		}
	}

	public void pauseApp() {

	}

	public void destroyApp(boolean unconditional) {

	}

	/**
	 * A checkForm command other than quit, cancel or retry can only be subscribeCommand. It opens
	 * the portal with platformRequest and then exits; if that throws, the failure is just logged
	 * and the MIDlet keeps running.
	 */
	public void commandAction(Command c, Displayable d) {
		if (d == dialogForm && c == dialogCommand) {
			dialogCommand = null;
			dialogForm = null;
			showScreen(game);
		} else if (d == checkForm) {
			if (c == quitCommand || c == cancelCommand) {
				quit();
			} else if (c == retryCommand) {
				// Retry runs the whole check again on a new thread, and run reopens the record
				// store that the earlier pass closed.
				new Thread(this).start();
			} else {
				try {

					platformRequest("http://www.funportal.example");

					quit();
				} catch (Exception e) {
					System.out.println("URL not found");
				}
			}
		}
	}



	/**
	 * Writes record 1 as two bytes, stage + 1 then check, and closes the store, so recordStore is
	 * unusable until run opens it again. Example: stage -1 with check 0 stores bytes 0 and 0.
	 */
	private void saveProgress(int stage, int check) throws RecordStoreException {
		byte buffer[] = new byte[2];
		buffer[0] = (byte) (stage + 1);
		buffer[1] = (byte) check;

		recordStore.setRecord(1, buffer, 0, buffer.length);

		recordStore.closeRecordStore();
	}

	/**
	 * Splits the message at its first '?' into a domain part and a query part, logs the message
	 * and returns "FAILED" in every case. With no '?', end1 is -1 and substring(0, -1) throws
	 * StringIndexOutOfBoundsException.
	 */
	public final String parseAuthUrl(String authUrl) throws IOException {

		int start1 = 0;
		int end1 = authUrl.indexOf("?");
		String extFlag = authUrl.substring(end1 + 1);
		String authur = authUrl;
		String domain = authUrl.substring(start1, end1);

		System.out.println("authur=" + authur);
		return "FAILED";

	}

	/**
	 * Sends a GET to url with ?gameid= and the gameid property appended, reads the body byte by
	 * byte until -1 and decodes it with the platform default encoding. Exceptions while connecting
	 * or reading are only logged and leave result empty.
	 */
	private boolean verifyServerResponse(String url) throws IOException {
		String result = "";

		try {
			System.out.println(("URL=" + url + "?gameid="
					+ getAppProperty("gameid")));
			HttpConnection connection = (HttpConnection) Connector.open(url
					+ "?gameid=" + getAppProperty("gameid"));
			InputStream in = connection.openInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			for (int b = in.read(); b >= 0; b = in.read()) {
				reply.write(b);
			}
			in.close();
			connection.close();
			result = new String(reply.toByteArray());
			System.out.println("result= " + result);
		} catch (Exception se) {
			System.out.println("exception");
		}

		// Each value runs from just after its key to the next ';'. The offsets 7, 5 and 4 are the
		// lengths of "return=", "auth=" and "wap=" or "msg=". Example: "return=1;msg=expired;"
		// gives start 7, end 8 and code 1, then msg start 13 and end 20, so serverMessage is
		// "expired".
		int start = result.indexOf("return=") + 7;
		int end = result.indexOf(";", start);
		byte code = Byte.parseByte(result.substring(start, end));
		System.out.println("code=" + code);
		if (code == 0) {

			start = result.indexOf("auth=") + 5;
			end = result.indexOf(";", start);
			serverMessage = result.substring(start, end);
			start = result.indexOf("wap=") + 4;
			end = result.indexOf(";", start);
			String wap = result.substring(start, end);
			System.out.print("checkurl=" + serverMessage + "\n");

			return true;
		} else {

			start = result.indexOf("msg=") + 4;
			end = result.indexOf(";", start);
			serverMessage = result.substring(start, end);

			return false;
		}
	}

	private void showError(String alert) {
		statusItem.setText(alert);
		checkForm.removeCommand(cancelCommand);
		checkForm.addCommand(quitCommand);
		checkForm.addCommand(retryCommand);
	}

	/**
	 * Same layout as saveProgress plus a third byte, cpid. run passes 2 after a failed date check
	 * and 1 after a passed one, and the store is closed afterwards.
	 */
	private void saveResult(int stage, int check, int cpid)
			throws RecordStoreException {
		byte buffer[] = new byte[3];
		buffer[0] = (byte) (stage + 1);
		buffer[1] = (byte) check;
		buffer[2] = (byte) cpid;
		recordStore.setRecord(1, buffer, 0, buffer.length);
		recordStore.closeRecordStore();
	}

	/**
	 * Returns 1 when the device date is 0 to 31 rough days on or after DL_DATE, read as yyyymmdd
	 * from its first eight characters, and returns 0 otherwise or when the year is before 2000.
	 * Days count as 365 per year from 2000 plus 31 per month: month 1 day 10 against month 2 day 5
	 * of the same year gives 41 and 67, a difference of 26, so it returns 1.
	 */
	public final int isSubscriptionValid() {

		dlDate = getAppProperty("DL_DATE");
		int subscribeYear = Integer.parseInt(dlDate.substring(0, 4));
		int subscribeMonth = Integer.parseInt(dlDate.substring(4, 6));
		int subscribeDay = Integer.parseInt(dlDate.substring(6, 8));
		System.out.println(subscribeYear + "/" + subscribeMonth + "/"
				+ subscribeDay);

		int nowYear = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, hence the + 1 to match the months in DL_DATE.
		int nowMonth = calendar.get(Calendar.MONTH) + 1;
		int nowDay = calendar.get(Calendar.DATE);
		int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
		int nowMin = calendar.get(Calendar.MINUTE);
		if (nowYear < 2000) {
			return 0;
		} else {
			int roughNowDate = (nowYear - 2000) * 365 + nowMonth * 31 + nowDay;
			int roughSDate = (subscribeYear - 2000) * 365 + subscribeMonth * 31
					+ subscribeDay;
			if (roughNowDate < roughSDate) {

				return 0;
			}
			int diff = roughNowDate - roughSDate;
			if (diff > 31) {

				return 0;
			}
		}

		return 1;
	}

	public final void showScreen(Displayable screen) {
		display.setCurrent(screen);
	}

	/**
	 * Calls destroyApp, which does nothing, then notifyDestroyed to tell the platform the MIDlet
	 * has ended.
	 */
	public final void quit() {
		destroyApp(true);
		notifyDestroyed();
	}
}
