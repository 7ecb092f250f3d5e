/*
 * Drives a serial device through the RXTX gnu.io library, keeping nine button states and three
 * position and three rotation values. The constructor opens and configures the port, registers the
 * object as its event listener and sends start-up commands. Each data event reads up to
 * RECEIVE_THRESHOLD bytes. parse finds frames by the LINEFEED_CODE byte before their header and
 * passes key frames and position frames on, and those handlers replace the state arrays. Bytes
 * left after the last frame are kept in m_tempBuffer and placed before the next read; the getters
 * hand out copies.
 */
package jp.garbevo.skit;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.TooManyListenersException;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * シリアル通信を実装.
 */
public final class Magellan implements SerialPortEventListener, DeviceInterface {
	static Magellan create(String _portName) throws TooManyListenersException, IOException, NoSuchPortException, PortInUseException, UnsupportedCommOperationException {
		return new Magellan(_portName);
	}

	public void closePort() throws IOException {
		m_outputStream.close();
		m_inputStream.close();
		m_serialPort.notifyOnDataAvailable(false);
		m_serialPort.close();
	}

	/**
	 * Does nothing: the state the getters return changes only when serialEvent parses incoming
	 * data.
	 */
	@Override
	public void update() {

	}

	@Override
	public int getButtonsNum() {
		return BUTTONS_NUM;
	}

	@Override
	public boolean[] pushesButton() {
		// clone gives callers their own array, so they cannot change the stored state.
		return m_buttonsState.clone();
	}

	@Override
	public float[] getPosition() {
		return m_position.clone();
	}

	@Override
	public float[] getOrientation() {
		return m_rotation.clone();
	}

	@Override //SerialPortEventListener
	public void serialEvent(SerialPortEvent _ev) {
		if (_ev.getEventType() == SerialPortEvent.DATA_AVAILABLE) {
			final byte[] buf = new byte[RECEIVE_THRESHOLD];

			try {
				// read may return fewer bytes than the buffer holds, and only that count is
				// parsed.
				final int numOfRead = m_inputStream.read(buf);
				parse(buf, numOfRead);
			}
			catch (IOException ex) {
				m_logger.log(Level.SEVERE, null, ex);
			}
		}
	}

	/**
	 * 初期化
	 *
	 * @throws IOException
	 */
	private void initialSettings() throws IOException {
		final byte[] shortBeepCommand = {0x62,0x08,0x0d};
		final byte[] setDataRate60To80Command = {0x70, 0x04, 0x02, 0x0d};
		final byte[] setSensivityCommand = {0x71, 0x0000, 0x0000, 0x0d};

		final byte[] setNullRadiusCommand = {0x6e, 0x00, 0x0d};
		final byte[] zeroingCommand = {0x7a, 0x0d};

		final byte[] lightCommand = {0x6c, 0x07, 0x0d};

		final byte[] setOperationModeCommand = {0x6d, 0x07, 0x0d};

		try {
			// Three seconds pass before any command is written; the commands then go out in this
			// order and are flushed together.
			Thread.sleep(3000);
		}
		catch (InterruptedException ex) {
			Logger.getLogger(Magellan.class.getName()).log(Level.SEVERE, null, ex);
		}

		m_outputStream.write(setDataRate60To80Command);
		m_outputStream.write(setNullRadiusCommand);
		m_outputStream.write(zeroingCommand);

		m_outputStream.write(setSensivityCommand);
		m_outputStream.write(setOperationModeCommand);
		m_outputStream.write(lightCommand);

		m_outputStream.write(shortBeepCommand);

		m_outputStream.flush();
	}

	/**
	 * データの構文解析を行う
	 *
	 * @param _buf
	 * @param _size
	 */
	private void parse(byte[] _buf, int _size) {
		// The buffer has room for the 32 carried bytes plus this read. It is never flipped, so its
		// limit stays at capacity and unused bytes read as zero.
		final ByteBuffer localBuffer = ByteBuffer.allocate(_size + TEMP_BUFFER_SIZE);
		// removeZeros drops every zero byte, including the zero fill of a partly used carry
		// buffer.
		localBuffer.put(removeZeros(m_tempBuffer));
		// The carried bytes are used up here, so none of them is carried again.
		Arrays.fill(m_tempBuffer, (byte) 0x00);
		localBuffer.put(_buf, 0, _size);

		localBuffer.position(0);

		int dataHead = -1;
		while (true) {

			// getIndex scans a read-only view from the current position and returns an absolute
			// index, so the position set below lands on the byte after the terminator, the header.
			dataHead = getIndex(localBuffer, LINEFEED_CODE);
			if (dataHead == -1) {
				break;
			}

			localBuffer.position(dataHead + 1);
			switch (localBuffer.get()) {

				case HEADER_KEY_EVENT:

					// The payload, 3 bytes for keys and 24 for positions, is read only when a
					// later terminator is in the buffer; an unknown header is skipped and the
					// search goes on after it.
					if (getIndex(localBuffer, LINEFEED_CODE) != -1) {
						final byte[] dataSet = new byte[3];
						localBuffer.get(dataSet);
						receivedKeyEvent(dataSet);
					}
					break;
				case HEADER_POS_EVENT:

					if (getIndex(localBuffer, LINEFEED_CODE) != -1) {
						final byte[] dataSet = new byte[24];
						localBuffer.get(dataSet);
						receivedPositionEvent(dataSet);
					}
					break;
				case LINEFEED_CODE:
					// When two terminators come in a row, stepping back one lets the second be
					// found as the next frame start.
					localBuffer.position(localBuffer.position() - 1);
					break;
			}

		}

		// Leftover bytes are carried into m_tempBuffer only when the next byte is nonzero. The
		// buffer is not flipped, so remaining() also counts its zero fill; at most 32 bytes are
		// carried, and removeZeros drops the fill on the next read.
		if (localBuffer.asReadOnlyBuffer().get() != 0x00) {
			localBuffer.get(m_tempBuffer, 0, Math.min(localBuffer.remaining(), TEMP_BUFFER_SIZE));
		}

	}

	private int getIndex(ByteBuffer _buf, byte _target) {
		final ByteBuffer buffer = _buf.asReadOnlyBuffer();

		while (buffer.hasRemaining()) {
			if (buffer.get() == _target) {
				return buffer.position() - 1;
			}
		}

		return -1;
	}

	private byte[] removeZeros(byte[] _buf) {

		final byte[] copiedArray = _buf.clone();

		int zeroCounter = 0;
		for (byte b : copiedArray) {
			if (b != 0x00) {
				++zeroCounter;
			}
		}

		final byte[] byteArray = new byte[zeroCounter];

		int i = 0;
		for (byte b : copiedArray) {
			if (b != 0x00) {
				byteArray[i++] = b;
			}
		}

		return byteArray;
	}

	/**
	 * キーが押されたときに行われる処理.
	 *
	 * @param _buf ボタンの状態(24bit)
	 */
	private void receivedKeyEvent(byte[] _buf) {
		//キーが押されたときのデータを受け取る

		final byte[] copiedArray = _buf.clone();
		final boolean[] buttonsState = new boolean[BUTTONS_NUM];

		// Button 0 is bit 0 of the third byte, and buttons 1 to 8 are bits 0 to 3 of the first and
		// second bytes; bytes {0x05, 0x00, 0x01} set buttons 0, 1 and 3.
		buttonsState[0] = ((copiedArray[2] & 0x01) != 0);

		buttonsState[1] = ((copiedArray[0] & 0x01) != 0);
		buttonsState[2] = ((copiedArray[0] & 0x02) != 0);
		buttonsState[3] = ((copiedArray[0] & 0x04) != 0);
		buttonsState[4] = ((copiedArray[0] & 0x08) != 0);

		buttonsState[5] = ((copiedArray[1] & 0x01) != 0);
		buttonsState[6] = ((copiedArray[1] & 0x02) != 0);
		buttonsState[7] = ((copiedArray[1] & 0x04) != 0);
		buttonsState[8] = ((copiedArray[1] & 0x08) != 0);

		m_buttonsState = buttonsState;

	}

	/**
	 * 座標・向きのデータを受け取った後の処理
	 *
	 * @param _bytes a batch of bytes regarding position and orientation
	 */
	private void receivedPositionEvent(byte[] _bytes) {

		final int[] pos = new int[6];

		// The 24 bytes form six 4-byte groups; the first three decoded values are the position and
		// the last three the rotation.
		for (int j = 0; j < 6; ++j) {
			final byte[] aData = new byte[4];
			for (int i = 0; i < 4; i++) {
				aData[i] = _bytes[j * 4 + i];
			}

			pos[j] = decode(aData);
		}

		m_position = new float[]{pos[0], pos[1], pos[2]};
		m_rotation = new float[]{pos[3], pos[4], pos[5]};
	}

	/**
	 * Decoding method for reading data.
	 *
	 * @param _byteData
	 * @return -32768 ～ 32767
	 */
	private int decode(byte[] _byteData) {
		// Only the low four bits of each byte count, building a 16-bit value from the first byte
		// down and then shifting it by 32768: low nibbles 8,0,0,0 give 0x8000 and so 0, 0,0,0,0
		// give -32768, and F,F,F,F give 32767.
		return ((_byteData[0] & 0x000f) << 12 | (_byteData[1] & 0x000f) << 8 | (_byteData[2] & 0x000f) << 4 | (_byteData[3] & 0x000f)) - 32768;

	}

	private Magellan(String _portName)
		throws TooManyListenersException, IOException, NoSuchPortException, PortInUseException, UnsupportedCommOperationException
	{
        // The logger is static, so its handlers are added by the first device only.
        if (m_logger.getHandlers().length == 0) {
            final Handler handler = new ConsoleHandler();
            handler.setFormatter(new SimpleFormatter());
            handler.setLevel(Level.INFO);
            m_logger.addHandler(handler);

            // The log file is named after the class and resolved against the working directory; it
            // records FINEST and above, while the console gets INFO and above.
            final Handler fileHandler = new FileHandler( Magellan.class.getName() + ".log" );
            fileHandler.setFormatter(new SimpleFormatter() );
            fileHandler.setLevel( Level.FINEST );
            m_logger.addHandler( fileHandler );
        }

        m_logger.setLevel( Level.FINEST );

        final CommPortIdentifier portID = CommPortIdentifier.getPortIdentifier(_portName);
        // Opening waits up to 3000 ms if another owner holds the port, and registers the SKITPanel
        // class name as this owner.
        m_serialPort = (SerialPort) portID.open(SKITPanel.class.getName(), 3000);
        try {
            // The port runs at 9600 baud with 8 data bits, 2 stop bits and no parity, and RTS/CTS
            // flow control is set both ways below.
            m_serialPort.setSerialPortParams(9600, SerialPort.DATABITS_8, SerialPort.STOPBITS_2, SerialPort.PARITY_NONE);

            m_outputStream = m_serialPort.getOutputStream();
            m_inputStream = m_serialPort.getInputStream();

            m_serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_RTSCTS_OUT | SerialPort.FLOWCONTROL_RTSCTS_IN);

            m_serialPort.notifyOnDataAvailable(true); //受信したことを通知するリスナ
            // The threshold and the 200 ms timeout bound each read, and the threshold matches the
            // buffer size in serialEvent.
            m_serialPort.enableReceiveThreshold(RECEIVE_THRESHOLD);
            m_serialPort.enableReceiveTimeout(200);

            m_serialPort.addEventListener(this); // イベントを受け取るリスナ

            //デバイスの初期化: ボタンを光らせるなど
            initialSettings();
        }
        catch (IOException | TooManyListenersException | UnsupportedCommOperationException ex) {
            // The port is already open, so a failed set-up releases it before the error goes on.
            m_serialPort.close();
            throw ex;
        }
	}

	private final static Logger m_logger = Logger.getLogger(Magellan.class.getName());

	private static final int RECEIVE_THRESHOLD = 256;
	/**
	 * TEMP_BUFFER_SIZE caps how many leftover bytes one parse can carry into the next.
	 */
	private static final int TEMP_BUFFER_SIZE = 32;

	private static final byte HEADER_POS_EVENT = 0x64;
	private static final byte HEADER_KEY_EVENT = 0x6b;
	private static final byte LINEFEED_CODE = 0x0d;

	/**
	 * The streams are set in the constructor; they belong to the port, and closePort closes them.
	 */
	private OutputStream m_outputStream = null;
	private final SerialPort m_serialPort;
	private final InputStream m_inputStream;

	//位置情報
    private float[] m_position = new float[3];

    //回転情報
    private float[] m_rotation = new float[3];

    //ボタン数
    private final int BUTTONS_NUM = 9;

    //ボタンの状態を示す配列
    private boolean[] m_buttonsState = new boolean[BUTTONS_NUM];

    //一時的にデータを保持する配列
    private final byte[] m_tempBuffer = new byte[TEMP_BUFFER_SIZE];
}
