package com.welvetix.zoopandroidsdk;

import android.util.Log;

import com.welvetix.zoopandroidsdk.commons.ZLog;
import com.welvetix.zoopandroidsdk.devices.IOConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Frames commands as SYN, data, ETB and a two-byte CRC, then reads an ACK, NAK or a SYN-framed
 * reply from the terminal. The async fields are shared instance state, so one channel serves one
 * conversation at a time.
 */
public class TerminalProtocolChannel {

	// transmission control characters
	/** end of transmission character value (ASCII code) */
	public static final byte EOT = 0x04;
	/** asynchronous idle character value (ASCII code) */
	public static final byte SYN = 0x16;
	/** positive acknowledgement character value (ASCII code) */
	public static final byte ACK = 0x06;
	/** negative acknowledgement character value (ASCII code) */
	public static final byte NAK = 0x15;
	/** end of transmission block character value (ASCII code) */
	public static final byte ETB = 0x17;
	/** cancel character value (ASCII code) */
	public static final byte CAN = 0x18;
	/** specific timeout value used by protocol */
	public static final byte TIMEOUT = 0x22;

	Boolean bIsAsyncCommandBeingProcessed = false;
	String sAsyncCommandBeingProcessed = null;

	// Applied on #calcCRC16 method
	private static int CRC_MASK = 0x1021;
	IOConnection serialPort;

	/**
	 * Instantiate a new TerminalProtocolChannel object for the given port.
	 */
	public TerminalProtocolChannel(IOConnection serialPort) {
		this.serialPort = serialPort;
	}


	protected int sendPPCommand(String sCommand) {


		bIsAsyncCommandBeingProcessed = false;

		return 1;
	}

	/**
	 *
	 * @param sInputCommandBuffer
	 *            command buffer transfered as it is to the PinPad
	 * @param sbOut
	 *            command buffer received from PinPad
	 * @param bIsAssyncCommand
	 *            TRUE if it is asynchronous command, returns immediately after
	 *            sending the command, FALSE if the command process is
	 *            synchronous, waits for the pinpad's response
	 * @return PP return code
	 * @throws IOException
	 */
	protected int sendToTerminal(String sInputCommandBuffer, final StringBuilder sbOut, final Boolean bIsAssyncCommand) throws IOException {
		int nResult = PP.PP_OK;

		// first sending
		nResult = trySend(sInputCommandBuffer, sbOut, bIsAssyncCommand);
		// Only a NAK reply leads into the retry loop below. Any other result, success or error,
		// is returned as it is.
		if (nResult != NAK) {
			return nResult;
		}

		int nAttempts = 1;
		// Allows at most three sends in total (the first plus two retries). If NAK persists, a
		// synchronous command is cancelled and the result becomes PP_COMMTOUT.
		while (nAttempts < 3 && nResult == NAK) {
			ZLog.t(677135, nAttempts);
			nResult = trySend(sInputCommandBuffer, sbOut, bIsAssyncCommand);
			if (2 == nAttempts){
				try {
					ZLog.t(677348);
				} catch (Exception e) {
					ZLog.exception(677264, e);
				}
			}
			nAttempts++;
		}
		if (nResult == NAK) {
			if (!bIsAssyncCommand){
				abort();
			}
			ZLog.t(677136);
			nResult = PP.PP_COMMTOUT;
		}

		return nResult;
	}

	// sends the framed command (SYN, data, ETB, CRC) and reads the terminal's answer
	protected int trySend(String sInputCommandBuffer, final StringBuilder sbOut, final Boolean bIsAssyncCommand) throws IOException {

		int nResult = PP.PP_OK;

		if (sInputCommandBuffer.length() > 0) {

			Log.d("1sInputCommandBuffer",sInputCommandBuffer);
			Log.d("1sbOut",sbOut.toString());

			byte[] bufferTemp = sInputCommandBuffer.getBytes();

			/**
			 * To calcCRC16 of command, we have to append ETB character to buffer
			 * END
			 */
			int nCalcCRC16 = calcCRC16(getBufferWithETB(bufferTemp));
			Log.d("1scalc",String.valueOf(nCalcCRC16));

			/**
			 * The CRC (cyclic redundancy check) field ... The CRC value is
			 * transmitted in the most significant byte first order, followed by
			 * the least significant byte.
			 */
			byte[] bufferCRCTemp = getCRCBytes(nCalcCRC16);
			// Frame length is the data bytes plus SYN, ETB and two CRC bytes.
			byte[] bufferFinish = new byte[ bufferTemp.length + 1 + 1 + 2];
			bufferFinish[0] = SYN;
			System.arraycopy(bufferTemp, 0, bufferFinish, 1, bufferTemp.length);
			bufferFinish[1 + bufferTemp.length] = ETB;
			// The CRC goes most significant byte first. For example, 0x1A2B is sent as 0x1A, 0x2B.
			System.arraycopy(bufferCRCTemp, 0, bufferFinish, 1 + 1 + bufferTemp.length, 2);

			Log.d("bufferFinish",new String(bufferFinish));

			write(bufferFinish);

		}

		// Even an empty command still reads, which lets a caller poll for a pending reply. nSend
		// of 0 then allows PP_PROCESSING for async commands.
		nResult = tryRead(sbOut, bIsAssyncCommand, 0, sInputCommandBuffer.length());

		return nResult;
	}

	/**
	 * calcCRC16 calculation done using the polynomial 0x1021.
	 *
	 * @param buffer
	 * @return calculated calcCRC16 for the string passed
	 */
	public static int calcCRC16(byte[] buffer) {
		// MSB-first CRC-16 with polynomial 0x1021 and initial value 0. Every intermediate value is
		// masked to 16 bits because Java ints are 32 bits wide.
		int ch, shift, i, crc = 0;

		for (int bufferPos = 0; bufferPos < buffer.length; bufferPos++) {
			// Bytes are signed, so 0x80 and above sign-extend here. The mask on the next line
			// keeps only bits 8 to 15.
			ch = (buffer[bufferPos] << 8);
			ch = ch & 0xFFFF;

			for (shift = 0; shift < 8; shift++) {
				if (((crc ^ ch) & 0x8000) != 0) {
					i = crc << 1;
					i = i & 0xFFFF;
					crc = i ^ CRC_MASK;
				} else {
					i = crc << 1;
					crc = i;
				}
				crc = crc & 0xFFFF;
				i = ch << 1;
				ch = i;
				ch = ch & 0xFFFF;
			}
		}

		return crc & 0xFFFF;
	}

	/**
	 * Synchronous I/O requires appending of the ETB to the data before
	 * computing the calcCRC16.
	 *
	 * @param buffer
	 * @return The new buffer with ETB at the end.
	 * @throws IOException
	 */
	private byte[] getBufferWithETB(byte[] buffer) throws IOException {
		byte[] newBuffer = null;

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(buffer, 0, buffer.length);
		baos.write(ETB);
		newBuffer = baos.toByteArray();
		baos.close();

		return newBuffer;
	}

	/**
	 *
	 * @param crc
	 * @return The byte[] of CRC in most significant byte.
	 */
	private byte[] getCRCBytes(int crc) {
		byte[] crcBytes = new byte[2];
		crcBytes[0] = (byte) ((crc & 0xFF00) >> 8);
		crcBytes[1] = (byte) (crc & 0x00FF);
		return crcBytes;
	}
	/**
	 * Writes the given byte array to the stream.
	 * @param byteArray - the byte array to be written.
	 */
	public void write(byte[] byteArray) throws IOException {
		serialPort.write(byteArray);
	}

	/**
	 * Writes the given character to the stream.
	 * @param character - the character to be written.
	 */
	public void write(byte character) throws IOException {
		byte[] byteArray = new byte[1];
		byteArray[0] = character;
		serialPort.write(byteArray);
	}

	public void write(int character) throws IOException {

		serialPort.write(character);
	}
	/**
	 *
	 * @param milis time to try on the remote input stream
	 * @return true if there is data on the stream until the waiting time
	 * @throws IOException
	 */
	private Boolean isAvailable(long milis) throws IOException {
		long start = System.currentTimeMillis();
		// Polls in 1 ms steps. With milis of 0 it returns true only if data is already buffered.
		while (serialPort.available() == 0) {
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			long current = System.currentTimeMillis() - start;
			if (current > milis) {
				return false;
			}
		}
		return true;
	}



	/**
	 * Try to read the output of the Pinpad once, it does not try it for two times anymore
	 * @param sbOut buffer to get the whole string sent by pin pad
	 * @param bIsAssyncCommand tell if it is a assync command, to return PP_PROCESSING when nothing is pending
	 * @return PP return code of the reading
	 * @throws IOException
	 */
	public int tryRead(final StringBuilder sbOut, final Boolean bIsAssyncCommand, int nTry, int nSend) throws IOException {

		int timeout;
		int nResult = PP.PP_OK;

		//the first try waits 2 seconds for the ACK of the sent command,
		//the second try waits 10 seconds for the input data that follows the ACK
		if (nTry != 1) {
			timeout = 2000;
		} else {
			timeout = 10000;
		}

		boolean bSync = true;
		if (isAvailable(0)) {
			bSync = false;
		}

		// With an async command, nothing sent and nothing buffered, the caller gets PP_PROCESSING
		// instead of blocking.
		if (bIsAssyncCommand && (nSend == 0) && bSync) {
			return PP.PP_PROCESSING;
		}

		nResult = readFirstByte( timeout);

		switch (nResult) {
			case NAK:
				//se chegou NACK quer dizer que houve algum erro, entao deve retornar o NACK ao inves de enviar mais pedidos de NACK
				nResult = NAK;
				ZLog.t(677139);
				break;
			case ACK:

				// In sync mode an ACK is followed by the reply, so the method recurses once with
				// nTry 1. Async mode stops at the ACK.
				if (!bIsAssyncCommand) {

					//already has sent ACK, it was read on the first try, so now read the input data
					nResult = tryRead(sbOut, bIsAssyncCommand, 1, nSend);
				} else {
					//just read the ACK on asyc mode
					nResult = PP.PP_OK;
				}
				break;
			case SYN:

				nResult = readInput(sbOut, bIsAssyncCommand);
				break;

			// readFirstByte returns PP_COMMTOUT on timeout, not the TIMEOUT byte. This case is
			// therefore reached only if PP_COMMTOUT equals 0x22.
			case TIMEOUT:
				ZLog.t(677137, timeout);
				nResult = PP.PP_COMMTOUT;
				break;
			default:
				ZLog.t(677138);
				nResult = PP.PP_COMMERR;
		}


		return nResult;
	}

	/**
	 * Try to read the first character of the receive.
	 * @param timeOut - timeout to be set up.
	 * @return The first character read, NAK for an unexpected one, PP_COMMTOUT if nothing arrived.
	 * @throws IOException
	 */
	private int readFirstByte(int timeOut) throws IOException {
		int readChar = 0;

		if (!isAvailable(timeOut)) return PP.PP_COMMTOUT;
		readChar = serialPort.read();

		// Any unexpected first byte is mapped to NAK, so line noise triggers the same retry path
		// as a real NAK.
		if (readChar == NAK || readChar == ACK || readChar == SYN) {
			return readChar;
		}
		return NAK;
	}

	/**
	 * Sends NAK to the terminal and reads its answer again.
	 */
	private int sendNAK(final StringBuilder sbOut, final boolean bIsAssyncCommand) throws IOException {
		ZLog.t(677263);
		write(NAK);
		return tryRead(sbOut, bIsAssyncCommand, 0, 0);
	}

	/**
	 * Read an input buffer, considering ETB character at the end, followed by
	 * the CRC. Noise in data is detected by the CRC and NAK is sent.
	 *
	 * @param sbOut
	 * @return PP return code of the reading
	 * @throws IOException
	 */
	public int readInput(StringBuilder sbOut, boolean bIsAssyncCommand) throws IOException {

		int nResult;
		//Tries to reads a maximum of 4k before ETB
		byte xReadBuffer[] = new byte[4096];
		boolean fStop=false;
		boolean fCrcIncomplete = false;
		int nWordCount = 0;
		int i;
		int nRead;

		// waits for the cpu to read some input bytes
		if(!isAvailable(1000)){
			return PP.PP_PROCESSING;
		}

		nResult = PP.PP_OK;

		do {
			nRead = serialPort.read();

			if (nRead == ETB) {
				fStop = true;
				break;
			}
			// keep room for ETB and the two CRC bytes
			if (nWordCount >= xReadBuffer.length - 3) {
				return PP.PP_COMMERR;
			}
			xReadBuffer[nWordCount++] = (byte)nRead;

			boolean bData = isAvailable(1000);

			// A gap longer than 1 s ends the loop without ETB. fStop stays false, and the terminal
			// is asked to send again.
			if (!bData) {
				break;
			}

		} while (!fStop);

		// ETB is followed by the two CRC bytes
		if (fStop) {
			// ETB is stored so the CRC is computed over the data plus ETB, matching how frames are
			// sent.
			xReadBuffer[nWordCount++] = (byte)nRead;
			for (i = 0; i < 2; i++) {
				boolean bData = isAvailable(1000);
				if (!bData) {
					fCrcIncomplete = true;
					break;
				} else {
					xReadBuffer[nWordCount++] = (byte)serialPort.read();
				}
			}
		}

		if (fCrcIncomplete || !fStop) {
			ZLog.t(677469);
			// CRC bytes missing, ask the terminal to send again
			nResult = sendNAK(sbOut, bIsAssyncCommand);
			return nResult;
		}

		int nCurrentCRC = getCurrentCRC(xReadBuffer, nWordCount);
                             /*the CRC covers everything up to the
								two CRC bytes following ETB*/
		int nCRCCalc = calcCRC16(Arrays.copyOf(xReadBuffer, nWordCount - 2));

		if (nCurrentCRC != nCRCCalc) {
			ZLog.error(677422, nCRCCalc);
			nResult = sendNAK(sbOut, bIsAssyncCommand);
			return nResult;
		}

                             /*exclude any non-data
									characters from this input*/
		nWordCount += -3;

		sbOut.append(new String(xReadBuffer, 0, nWordCount));

		return nResult;
	}

	/**
	 * Reads one response and appends its data block to sbOut.
	 * @param sbOut
	 * @return the status code of the response
	 * @throws IOException
	 */
	public int Read(StringBuilder sbOut, boolean bIsAssyncCommand) throws IOException {
		StringBuilder sbInput = new StringBuilder();
		int nResult = readInput(sbInput, bIsAssyncCommand);

		if (nResult != PP.PP_OK) {
			return nResult;
		}

		nResult = PP.PP_OK;
		if (sbInput.length() == 0) {
			return nResult;
		}

		String sResult = sbInput.toString();

		// o bloco de dados pode conter o catalog se existir
		if (sResult.length() > 9) {
			int nBlockLength = Integer.parseInt(sResult.substring(6, 9));
			if (sResult.length() < nBlockLength + 9) {
				// PP_RSPERR is returned when the declared block length exceeds what arrived.
				return PP.PP_RSPERR;
			}
			sbOut.append(sResult.substring(9, nBlockLength + 9));
		}

		// se no bloco de dados o comando for NTM significa que ainda nao
		// terminou de processar e portanto nao encontrou a entrada,
		// entao aguarda o retorno de outro bloco que deve conter
		if(sResult.substring(0, 3).equals("NTM")) {
			// An NTM block is an interim notification, so PP_NOTIFY tells the caller to read
			// another block.
			return PP.PP_NOTIFY;
		}

		nResult = Integer.parseInt(sResult.substring(3, 6));

		return nResult;

	}

	/**
	 * @return The current CRC value based on the given buffer.
	 */
	private int getCurrentCRC(byte[] buffer, int bufferLen) {
		return ((buffer[bufferLen - 2] & 0xFF) << 8) + (buffer[bufferLen - 1] & 0xFF);
	}

	public int abort() throws IOException {
		int i;

		write(CAN);

		// Sends CAN up to four times in all, stopping early once EOT is read within 1 s. It
		// returns PP_OK whether or not EOT arrived.
		for (i = 1; i <= 3; ++i) {
			boolean bData = isAvailable(1000);
			if (bData) {
				if (serialPort.read() == EOT) {
					break;
				}
			}
			write(CAN);
		}

		return PP.PP_OK;
	}

	/**
	 * cleans the input buffer from the serial connection
	 * @throws IOException
	 */
	public void cleanInputBuffer() throws IOException {

		// Discards everything already buffered. Each byte read is one that no reply parser will
		// see.
		while (readFirstByte(0) != PP.PP_COMMTOUT) {
		}
	}

	public byte sendACommand(String sCommand, StringBuilder sbData, boolean bIsAssync) throws Exception {

		StringBuilder sbOut = new StringBuilder();
		byte nRetorno;

		// Flushes stale bytes first so a leftover frame is not taken as this command's reply.
		cleanInputBuffer();

		nRetorno = (byte)sendToTerminal(sCommand, sbOut, bIsAssync);
		if (nRetorno == PP.PP_OK) {

			if (sbOut.length() == 0) {
				return nRetorno;
			}

			String sResult=sbOut.toString();
			//o bloco de dados pode conter o catalog se existir
			if(sResult.length()>9){
				int nBlockLength =Integer.parseInt(sResult.substring(6, 9));
				if(sResult.length()<nBlockLength+9){
					return (byte)PP.PP_RSPERR;
				}
				if (sbData != null) {
					sbData.append(sResult.substring(9, nBlockLength +9));
				}
			}
			//se no bloco de dados o comando for NTM significa que ainda nao terminou de processar
			// e portanto nao encontrou a entrada, entao aguarda o retorno de outro bloco que deve conter
			if(sResult.substring(0, 3).equals("NTM")){
				return (byte)PP.PP_NOTIFY;
			}

			// Byte.parseByte throws for status values above 127 or non-numeric text.
			return Byte.parseByte(sResult.substring(3, 6));
		} else {
			return nRetorno;
		}
	}

	private String getLength(String sTexto) {
		return String.format("%03d", sTexto.length());
	}

	public int terminalOpen() throws Exception {

		String sComando="OPN";
		return sendACommand(sComando, null, false);
	}

	/** Envia mensagem de fechamento do moderador tranformando os dados em comando especifico
	 *
	 * @param Mensagem informada para ser apresentada no moderador
	 * @return código de retorno referente a resposta do moderador
	 */
	public int terminalClose(String Mensagem) {
		byte nRetorno = 0;

		// Messages are cut to 32 characters, and the 3-digit length prefix counts the cut text.
		if (Mensagem.length() > 32) {
			Mensagem = Mensagem.substring(0, 32);
		}

		String sMensagem = "CLO" + getLength(Mensagem) + Mensagem;

		try {
			nRetorno = sendACommand(sMensagem, null, false);
		} catch (Exception e) {
			e.printStackTrace();
			nRetorno = PP.PP_COMMERR;
		}

		// The connection is closed even if sending CLO failed or threw.
		this.serialPort.closeConnection();

		return nRetorno;
	}

	public int terminalClosesync(String Mensagem) {
		byte nRetorno = 0;

		if (Mensagem.length() > 32) {
			Mensagem = Mensagem.substring(0, 32);
		}

		String sMensagem = "CLO" + getLength(Mensagem) + Mensagem;

		try {
			nRetorno = sendACommand(sMensagem, null, false);
		} catch (Exception e) {
			e.printStackTrace();
			nRetorno = PP.PP_COMMERR;
		}

		return nRetorno;
	}

	public int terminalDisplay(String Mensagem) throws Exception {

		if (Mensagem.length() > 32) {
			Mensagem = Mensagem.substring(0, 32);
		}
		String sComando="DSP"+getLength(Mensagem)+Mensagem;

		return sendACommand(sComando, null, false);
	}

	public String checkKeyMpos() throws Exception {

		StringBuilder sbData = new StringBuilder();
		byte nRetorno;
		String keysAvailable = "";
		String command;

		// Probes key slots 16, 17 and 33 first. Only if none answers with status 0 does it scan
		// slots 1 to 99. sbData keeps accumulating across every probe.
		for (int nKeyNumber = 16; nKeyNumber < 34; nKeyNumber++) {

			if (nKeyNumber == 16 || nKeyNumber == 17 || nKeyNumber == 33) {

				// Builds "GDU" followed by "003" and a two-digit slot number. For example, slot 16
				// gives "GDU00316".
				command = "GDU0033" + String.format("%02d", nKeyNumber);
				nRetorno = sendACommand(command, sbData, false);

				ZLog.t("Sending pinpad response to server. pinpad response " + nRetorno + sbData.toString());

				if (nRetorno == PP.PP_OK) {
					keysAvailable += String.format("%02d", nKeyNumber);

				}

			}

		}

		if (keysAvailable.equals("")) {

			for (int nKeyNumber = 1; nKeyNumber < 100; nKeyNumber++) {

				command = "GDU0033" + String.format("%02d", nKeyNumber);
				nRetorno = sendACommand(command, sbData, false);

				ZLog.t("Sending pinpad response to server. pinpad response " + nRetorno + sbData.toString());

				if (nRetorno == PP.PP_OK) {
					keysAvailable += String.format("%02d", nKeyNumber);
				}

			}

		}

		return keysAvailable;
	}

}
