/*
 * Implements Driver's capture on a native fingerprint library bound through JNA. capture runs one
 * fixed native sequence: it initialises a library handle, opens the auto-detected device, captures
 * one sample into a FIR handle and converts that handle to its text encoding. Nested finally
 * blocks then free the FIR handle, close the device and terminate the library handle in reverse
 * order, so a failure in a later step still releases what came before. The text lands in
 * lastFIRText for getLastFIRText, and a capture that fails earlier leaves the previous value. The
 * nested NBioBSP interface declares the native functions, constants and structure layouts.
 */
package wfr.util.biometry.fingerprint.nitgen;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Platform;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.Union;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.win32.StdCallLibrary;

import unnamed.a;

import wfr.util.biometry.Driver;

public class Hamster extends Driver {
	/**
	 * Both fields start as empty strings and are overwritten in place by each capture, so their
	 * values belong to the latest call that reached the step that writes them.
	 */
	private String lastFIRText = "";
	/**
	 * Overwritten by the capture window callback each time the native library invokes it during
	 * NBioAPI_Capture.
	 */
	private String lastFIRImage = "";

	/**
	 * fingerID 1 selects the enroll purpose and any other value the audit purpose, and
	 * timeout_seconds goes to the native capture with 0 turned into -1. A normal return always
	 * yields true, and every failure is thrown instead, with BiometricDriverCancel for a user
	 * cancel.
	 */
	@Override
	public boolean capture(int fingerID, int timeout_seconds)
			throws BiometricDriverError {

		// Asks JNA to turn native memory faults into Java errors where the platform supports it,
		// instead of ending the VM.
		Native.setProtected(true);

		// Out-parameter that NBioAPI_Init writes the library handle into.
		IntByReference pNBioBSPHandle = new IntByReference();
		int nReturn;
		int nNBioBSPHandle = 0;
		// Starts at 0, so the FreeFIRHandle call in the inner finally block has a value even when
		// NBioAPI_Capture throws before a handle is read.
		int firHandle = 0;

		/* Init NBioBSP */

		NBioBSP.INSTANCE.NBioAPI_Init(pNBioBSPHandle);

		// Every later native call in this method takes this same handle, including the terminate
		// in the outermost finally.
		nNBioBSPHandle = pNBioBSPHandle.getValue();

		/* 0 means no timeout: wait indefinitely */
		if (timeout_seconds == 0) {
			// The -1 is passed on to NBioAPI_Capture. For example, timeout_seconds 0 becomes -1,
			// while 5 or a negative value passes through unchanged.
			timeout_seconds = -1;
		}

		// The outermost try: its finally terminates the library handle however the device steps
		// end, including when OpenDevice fails.
		try {
			/* OpenDevice */

			nReturn = NBioBSP.INSTANCE.NBioAPI_OpenDevice(nNBioBSPHandle,
					NBioBSP.NBioAPI_DEVICE_ID_AUTO_DETECT);
			// An open failure throws before the inner try is entered, so CloseDevice is not called
			// for a device that did not open, while Terminate still runs.
			if (nReturn != NBioBSP.NBioAPIERROR_NONE) {
				throw new BiometricDriverError(
						a.a(""));
			}

			/* Capture */

			try {
				// Window option structure handed to NBioAPI_Capture. Apart from the capture
				// callback info, its fields keep the zero or null values a new JNA Structure
				// starts with.
				NBioBSP.NBioAPI_WINDOW_OPTION windowOption = new NBioBSP.NBioAPI_WINDOW_OPTION();
				// Its finally frees the FIR handle whether or not the capture or the text
				// conversion succeeded.
				try {
					// Out-parameter that NBioAPI_Capture fills with the handle of the captured
					// FIR.
					IntByReference pFirHandle = new IntByReference();

					/* Uses window callback function */

					NBioBSP.NBioAPI_CALLBACK_INFO_0 captureCallbackInfo = new NBioBSP.NBioAPI_CALLBACK_INFO_0();

					captureCallbackInfo.UserCallBackParam = null;
					captureCallbackInfo.CallBackType = 0;
					// The native library invokes this during NBioAPI_Capture; it copies the image
					// buffer string from the parameter structure into lastFIRImage and answers
					// each call with 0.
					captureCallbackInfo.CallBackFunction = new NBioBSP.NBioAPI_WINDOW_CALLBACK_0() {
						public int callback(
								NBioBSP.NBioAPI_WINDOW_CALLBACK_PARAM_0 lpCallBackParam,
								Pointer lpUserParam) {
							lastFIRImage = lpCallBackParam.lpImageBuf;
							return 0;
						}
					};

					// Attaching the callback info here is how NBioAPI_Capture receives the
					// callback at all.
					windowOption.CaptureCallBackInfo = captureCallbackInfo;

					// For example, fingerID 1 maps to NBioAPI_FIR_PURPOSE_ENROLL (3), while 2, 0
					// or any other value maps to NBioAPI_FIR_PURPOSE_AUDIT (6).
					short sampleType = (fingerID == 1)
							? NBioBSP.NBioAPI_FIR_PURPOSE_ENROLL
							: NBioBSP.NBioAPI_FIR_PURPOSE_AUDIT;
					IntByReference addInfo = new IntByReference();
					// Runs the native capture with the shared handle, the chosen purpose and the
					// adjusted timeout; the window callback can fire while this call is in
					// progress.
					nReturn = NBioBSP.INSTANCE.NBioAPI_Capture(nNBioBSPHandle,
							sampleType, pFirHandle, timeout_seconds, addInfo,
							windowOption);
					// Any non-zero code fails the capture, since NBioAPIERROR_NONE is 0, and the
					// message embeds that numeric code between two fixed strings.
					if (nReturn != NBioBSP.NBioAPIERROR_NONE) {
						String message = a.a("").concat(String.valueOf(nReturn))
								.concat(a.a(""));
						// NBioAPIERROR_USER_CANCEL is 512 + 1 = 513 and becomes
						// BiometricDriverCancel so callers can tell a cancel apart. A
						// NBioAPIERROR_CAPTURE_TIMEOUT of 515 stays a plain BiometricDriverError.
						throw nReturn == NBioBSP.NBioAPIERROR_USER_CANCEL
								? new BiometricDriverCancel(message)
								: new BiometricDriverError(message);
					}

					// Stored in the outer variable so the inner finally frees this handle and not
					// the initial 0.
					firHandle = pFirHandle.getValue();

					/* get FIR Textencode from FIR Handle */

					NBioBSP.NBioAPI_FIR_TEXTENCODE textFIR = new NBioBSP.NBioAPI_FIR_TEXTENCODE();
					// Converts the FIR handle into the text structure, passing false for
					// bWideChar, the multi-byte case described on IsWideChar.
					NBioBSP.INSTANCE.NBioAPI_GetTextFIRFromHandle(nNBioBSPHandle,
							firHandle, textFIR, false);
					// Reached only after a successful capture, so lastFIRText changes only when
					// both the capture and the text step have run.
					lastFIRText = textFIR.TextFIR;
				} finally {
					// Runs even when the capture threw, and in that case firHandle is still 0.
					NBioBSP.INSTANCE.NBioAPI_FreeFIRHandle(nNBioBSPHandle, firHandle);
				}
			} finally {
				/* Close device */

				nReturn = NBioBSP.INSTANCE.NBioAPI_CloseDevice(nNBioBSPHandle,
						NBioBSP.NBioAPI_DEVICE_ID_AUTO_DETECT);
				// Because this throw sits in a finally block, it takes the place of any exception
				// already propagating from the capture, including a cancel.
				if (nReturn != NBioBSP.NBioAPIERROR_NONE) {
					throw new BiometricDriverError(
							a.a(""));
				}
			}
		} finally {
			// Runs last, after any close attempt, and releases the handle that NBioAPI_Init
			// produced.
			NBioBSP.INSTANCE.NBioAPI_Terminate(nNBioBSPHandle);
		}

		// Reached only when no step threw, so true is the only value capture returns.
		return true;
	}

	/**
	 * Returns an empty string regardless of any capture.
	 */
	@Override
	public String getLastFIRImage() {
		return "";
	}

	/**
	 * Returns the text FIR from the latest capture that reached the text step, or the initial
	 * empty string before any.
	 */
	@Override
	public String getLastFIRText() {
		return lastFIRText;
	}

	/**
	 * loadLibrary binds each declared method to the native function of the same name and picks the
	 * library name by platform. INSTANCE is created on first use, so a missing library surfaces as
	 * an error inside the first capture call, not when Hamster is constructed.
	 */
	private static interface NBioBSP extends Library {
		public NBioBSP INSTANCE = (NBioBSP) Native.loadLibrary(
			Platform.isWindows() ? a.a("") : a.a(""),
			NBioBSP.class);

		/* Definition of Vendor return value(constant) */
		public static final int NBioAPI_TRUE = 1;
		public static final int NBioAPI_FALSE = 0;

		/* Definition of NBioAPI error value(constant) */

		/* Error code */
		public static final int NBioAPIERROR_NONE = (0);
		/**
		 * Of these return codes, capture compares only against NBioAPIERROR_NONE and
		 * NBioAPIERROR_USER_CANCEL.
		 */
		public static final int NBioAPIERROR_INVALID_HANDLE = (1);
		public static final int NBioAPIERROR_INVALID_POINTER = (2);
		public static final int NBioAPIERROR_INVALID_TYPE = (3);
		public static final int NBioAPIERROR_FUNCTION_FAIL = (4);
		public static final int NBioAPIERROR_STRUCTTYPE_NOT_MATCHED = (5);
		public static final int NBioAPIERROR_ALREADY_PROCESSED = (6);
		public static final int NBioAPIERROR_EXTRACTION_OPEN_FAIL = (7);
		public static final int NBioAPIERROR_VERIFICATION_OPEN_FAIL = (8);
		public static final int NBioAPIERROR_DATA_PROCESS_FAIL = (9);
		public static final int NBioAPIERROR_MUST_BE_PROCESSED_DATA = (10);
		public static final int NBioAPIERROR_INTERNAL_CHECKSUM_FAIL = (11);
		public static final int NBioAPIERROR_ENCRYPTED_DATA_ERROR = (12);

		/* NBioBSPMgr Error code */
		public static final int NBioAPIERROR_BASE_GENERAL = (0);
		public static final int NBioAPIERROR_INIT_MAXFINGER = (100);
		public static final int NBioAPIERROR_INIT_SAMPLESPERFINGER = (101);
		public static final int NBioAPIERROR_INIT_ENROLLQUALITY = (102);
		public static final int NBioAPIERROR_INIT_VERIFYQUALITY = (103);
		public static final int NBioAPIERROR_INIT_IDENTIFYQUALITY = (104);
		public static final int NBioAPIERROR_INIT_SECURITYLEVEL = (105);

		/* NSearchMgr Error code */
		public static final int NBioAPIERROR_BASE_NSEARCH = (768);
		/**
		 * Each group adds an offset to its base; for example, NBioAPIERROR_NSEARCH_OPEN_FAIL is
		 * 768 + 2 = 770.
		 */
		public static final int NBioAPIERROR_INIT_MAXCANDIDATE = (NBioAPIERROR_BASE_NSEARCH + 1);
		public static final int NBioAPIERROR_NSEARCH_OPEN_FAIL = (NBioAPIERROR_BASE_NSEARCH + 2);
		public static final int NBioAPIERROR_NSEARCH_INIT_FAIL = (NBioAPIERROR_BASE_NSEARCH + 3);
		public static final int NBioAPIERROR_NSEARCH_MEM_OVERFLOW = (NBioAPIERROR_BASE_NSEARCH + 4);
		public static final int NBioAPIERROR_NSEARCH_SAVE_DB = (NBioAPIERROR_BASE_NSEARCH + 5);
		public static final int NBioAPIERROR_NSEARCH_LOAD_DB = (NBioAPIERROR_BASE_NSEARCH + 6);
		public static final int NBioAPIERROR_NSEARCH_INVALD_TEMPLATE = (NBioAPIERROR_BASE_NSEARCH + 7);
		public static final int NBioAPIERROR_NSEARCH_OVER_LIMIT = (NBioAPIERROR_BASE_NSEARCH + 8);
		public static final int NBioAPIERROR_NSEARCH_IDENTIFY_FAIL = (NBioAPIERROR_BASE_NSEARCH + 9);
		public static final int NBioAPIERROR_NSEARCH_LICENSE_LOAD = (NBioAPIERROR_BASE_NSEARCH + 10);
		public static final int NBioAPIERROR_NSEARCH_LICENSE_KEY = (NBioAPIERROR_BASE_NSEARCH + 11);
		public static final int NBioAPIERROR_NSEARCH_LICENSE_EXPIRED = (NBioAPIERROR_BASE_NSEARCH + 12);
		public static final int NBioAPIERROR_NSEARCH_DUPLICATED_ID = (NBioAPIERROR_BASE_NSEARCH + 13);

		/* NBioAPI UI Error code */
		public static final int NBioAPIERROR_BASE_UI = (512);
		/**
		 * User-interface codes sit on base 512: cancel is 513, back 514 and timeout 515.
		 */
		public static final int NBioAPIERROR_USER_CANCEL = (NBioAPIERROR_BASE_UI + 1);
		public static final int NBioAPIERROR_USER_BACK = (NBioAPIERROR_BASE_UI + 2);
		public static final int NBioAPIERROR_CAPTURE_TIMEOUT = (NBioAPIERROR_BASE_UI + 3);

		/* NBioAPI Device Error code */
		public static final int NBioAPIERROR_BASE_DEVICE = (256);
		/**
		 * Device codes start at 256, and NBioAPIERROR_DEVICE_OPEN_FAIL equals the base itself.
		 */
		public static final int NBioAPIERROR_DEVICE_OPEN_FAIL = (NBioAPIERROR_BASE_DEVICE + 0);
		public static final int NBioAPIERROR_INVALID_DEVICE_ID = (NBioAPIERROR_BASE_DEVICE + 1);
		public static final int NBioAPIERROR_WRONG_DEVICE_ID = (NBioAPIERROR_BASE_DEVICE + 2);
		public static final int NBioAPIERROR_DEVICE_ALREADY_OPENED = (NBioAPIERROR_BASE_DEVICE + 3);
		public static final int NBioAPIERROR_DEVICE_NOT_OPENED = (NBioAPIERROR_BASE_DEVICE + 4);
		public static final int NBioAPIERROR_DEVICE_BRIGHTNESS = (NBioAPIERROR_BASE_DEVICE + 5);
		public static final int NBioAPIERROR_DEVICE_CONTRAST = (NBioAPIERROR_BASE_DEVICE + 6);
		public static final int NBioAPIERROR_DEVICE_GAIN = (NBioAPIERROR_BASE_DEVICE + 7);

		/* Definition of NBioAPI Type(constant) */

		/* NBioAPI_Init Value */
		public static final int NBioAPI_MAX_DEVICE = (254);

		/* NBioAPI_LoadDevice Value */
		/* Device Name */
		public static final int NBioAPI_DEVICE_NAME_FDP02 = (1);
		public static final int NBioAPI_DEVICE_NAME_FDU01 = (2);

		/* NBioAPI_OpenDevice Value */
		/* Device ID */
		public static final short NBioAPI_DEVICE_ID_NONE = (0);
		/**
		 * capture opens and closes the device with this auto-detect ID (255), not with a specific
		 * device ID.
		 */
		public static final short NBioAPI_DEVICE_ID_AUTO_DETECT = (255);
		public static final short NBioAPI_DEVICE_ID_FDP02_0 = (1);
		public static final short NBioAPI_DEVICE_ID_FDU01_0 = (2);
		public static final short NBioAPI_DEVICE_ID_OSU02_0 = (3);
		public static final short NBioAPI_DEVICE_ID_FDU11_0 = (4);
		public static final short NBioAPI_DEVICE_ID_FSC01_0 = (5);

		/* NBioAPI_GetExtractionData Value */
		/* Form Type */
		public static final byte NBioAPI_FIR_FORM_HANDLE = (2);
		public static final byte NBioAPI_FIR_FORM_FULLFIR = (3);
		public static final byte NBioAPI_FIR_FORM_TEXTENCODE = (4);

		/* NBioAPI_Verify , NBioAPI_Enroll & NBioAPI_Capture Value */
		/* Purpose */
		public static final short NBioAPI_FIR_PURPOSE_VERIFY = (1);
		public static final short NBioAPI_FIR_PURPOSE_IDENTIFY = (2);
		public static final short NBioAPI_FIR_PURPOSE_ENROLL = (3);
		public static final short NBioAPI_FIR_PURPOSE_ENROLL_FOR_VERIFICATION_ONLY = (4);
		public static final short NBioAPI_FIR_PURPOSE_ENROLL_FOR_IDENTIFICATION_ONLY = (5);
		public static final short NBioAPI_FIR_PURPOSE_AUDIT = (6);
		public static final short NBioAPI_FIR_PURPOSE_UPDATE = (7);

		/* NBioAPI_Verify , NBioAPI_Enroll & NBioAPI_Capture & NBioAPI_Identify Value */
		/* Security Level */
		public static final int NBioAPI_FIR_SECURITY_LEVEL_LOWEST = (1);
		public static final int NBioAPI_FIR_SECURITY_LEVEL_LOWER = (2);
		public static final int NBioAPI_FIR_SECURITY_LEVEL_LOW = (3);
		public static final int NBioAPI_FIR_SECURITY_LEVEL_BELOW_NORMAL = (4);
		public static final int NBioAPI_FIR_SECURITY_LEVEL_NORMAL = (5);
		public static final int NBioAPI_FIR_SECURITY_LEVEL_ABOVE_NORMAL = (6);
		public static final int NBioAPI_FIR_SECURITY_LEVEL_HIGH = (7);
		public static final int NBioAPI_FIR_SECURITY_LEVEL_HIGHER = (8);
		public static final int NBioAPI_FIR_SECURITY_LEVEL_HIGHEST = (9);

		/* NBioAPI_Capture & NBioAPI_Enroll Value */
		/* Window Display Property */
		public static final short NBioAPI_WINDOW_STYLE_POPUP = (0);	/* for Normal dialog */
		public static final short NBioAPI_WINDOW_STYLE_INVISIBLE = (1);	/* Capture dialog & info */
		/* invisivility */
		public static final short NBioAPI_WINDOW_STYLE_CONTINUOUS = (2);	/* Always Continuous
																         * Scan */
		public static final int NBioAPI_WINDOW_STYLE_NO_FPIMG = (1 << 16);
		public static final int NBioAPI_WINDOW_STYLE_TOPMOST = (1 << 17);
		public static final int NBioAPI_WINDOW_STYLE_NO_WELCOME = (1 << 18);
		public static final int NBioAPI_WINDOW_STYLE_NO_TOPMOST = (1 << 19);

		/* NBioAPI typedef */
		/* FIR Form */
		public static class NBioAPI_FIR_TEXTENCODE extends Structure {
			/**
			 * Filled by NBioAPI_GetTextFIRFromHandle, and capture copies this string into
			 * lastFIRText.
			 */
			public String TextFIR; /* TextFIR */
			public boolean IsWideChar; /* True:W-char , False:Multi-byte */
		}
		
		public static class NBioAPI_FIR_PAYLOAD extends Structure {
			public int Length; /* Length of Payload */
			public String Data; /* Payload */
		}
		
		public static class NBioAPI_IMAGE_DATA extends Structure {
			public int Length;				/* Length of Image data */
			public String Data;				/* Pointed image data buffer */
		}

		public static class NBioAPI_AUDIT_DATA extends Structure {
			public byte FingerID;			/* Finger ID */
			public int  Length;				/* Count of Image */
			public NBioAPI_IMAGE_DATA[] Image = new NBioAPI_IMAGE_DATA[1];	/* Image */
		}
		
		public static class NBioAPI_EXPORT_AUDIT_DATA extends Structure {
		    public byte SamplesPerFinger; /* Set to "1" at present */
		    public byte FingerNum; /* Count of finger */
		    public int  Length; /* Count of AuditData */
		    public NBioAPI_AUDIT_DATA[] AuditData = new NBioAPI_AUDIT_DATA[1]; /* AuditData */
		    public int  ImageWidth; /* Image Width */
		    public int  ImageHeight; /* Image Height */
		    public int Reserved2;
		}
	
		public static class NBioAPI_INPUT_FIR extends Structure {
			public byte Form; /* Form of FIR Type */
			public IntByReference InputFir; /* Input Data */			
		}

		/* Based on the value of 'Form', 'FIRinBSP' or 'FIR' or 'TextFIR' is used */
		public static class InputFirUnion extends Union {
			public Integer FIRinBSP; /* FIR Handle in BSP */
			public NBioAPI_FIR_TEXTENCODE TextFIR; /* TextFIR */
			public Pointer FIR; /* FIR */
		}

		public static class NBioAPI_WINDOW_OPTION_2 extends Structure {
			public char[] FPForeColor = new char[3];
			public char[] FPBackColor = new char[3];
			public char[] DisableFingerForEnroll = new char[10];
			public int Reserved1[] = new int[4];
			public Pointer Reserved2;
		}
		
		/* WindowOption */
		public static class NBioAPI_WINDOW_CALLBACK_PARAM_0 extends Structure {
			public int dwQuality;
			/**
			 * Read by the capture callback in Hamster and copied into lastFIRImage.
			 */
			public String lpImageBuf;
			public Pointer lpReserved;
		}

		public static class NBioAPI_WINDOW_CALLBACK_PARAM_1 extends Structure {
			public int dwResult;
			public Pointer lpReserved;
		}

		/* WindowCallback */
		public static interface NBioAPI_WINDOW_CALLBACK_0 extends StdCallLibrary.StdCallCallback {
			/**
			 * Declared as a stdcall callback through StdCallLibrary.StdCallCallback; this is the
			 * form capture supplies.
			 */
			public int callback(NBioAPI_WINDOW_CALLBACK_PARAM_0 lpCallbackParam, Pointer lpParameter);
		}
		
		public static interface NBioAPI_WINDOW_CALLBACK_1 extends StdCallLibrary.StdCallCallback {
			public short callback(NBioAPI_WINDOW_CALLBACK_PARAM_1 lpCallbackParam, Pointer lpParameter);
		}
		
		public static class NBioAPI_CALLBACK_INFO_0 extends Structure {
			/**
			 * JNA passes this callback object to native code as a function pointer.
			 */
			public NBioAPI_WINDOW_CALLBACK_0 CallBackFunction;
			public Pointer UserCallBackParam;
			public int CallBackType; /* 0 : Use for other then FDU11
								      * 1: Use for only FDU11 */
		}

		public static class NBioAPI_CALLBACK_INFO_1 extends Structure {
			public NBioAPI_WINDOW_CALLBACK_1 CallBackFunction;
			public Pointer UserCallBackParam;
			public int CallBackType; /* 0 : Use for other then FDU11
								      * 1: Use for only FDU11 */
		}
		
		public static class NBioAPI_WINDOW_OPTION extends Structure {
			public int Length; /* struct TNBioAPI_WINDOW_OPTION size */
			public int ParentWnd; /* Parent Windows handle */
			public int WindowStyle; /* NBioAPI_WINDOW_STYLE_XXX, 0 */
			public String CaptionMsg; /* CaptionMessage of Window */
			public String CancelMsg; /* CancelMessage of Window */
			public int FingerWnd; /* 0 : BioAPI default window , Otherwise parent window */
			/**
			 * The only field of the window option that capture sets, so FinishCallBackInfo and
			 * Option2 stay null.
			 */
			public NBioAPI_CALLBACK_INFO_0 CaptureCallBackInfo; /* Windowcallback Information */
			public NBioAPI_CALLBACK_INFO_1 FinishCallBackInfo; /* Windowcallback Information */
			public NBioAPI_WINDOW_OPTION_2 Option2;
		}
		
		/* NBioAPI Function */
		/* Operate Device */
		public int NBioAPI_Init(IntByReference pHandle);
		/**
		 * Each native function returns an int status that capture compares with NBioAPIERROR_NONE,
		 * and library handles travel as plain ints.
		 */
		public int NBioAPI_OpenDevice(int handle, short devID);
		public int NBioAPI_CloseDevice(int handle, short devID);
		
		public int NBioAPI_Terminate(int handle);

		/**
		 * pFIRHandle receives the captured FIR handle, which capture later releases through
		 * NBioAPI_FreeFIRHandle.
		 */
		public int NBioAPI_Capture(int handle, short Purpose, IntByReference pFIRHandle,
				int Timeout, IntByReference pExtraData, NBioAPI_WINDOW_OPTION pWindowOption);

		/* Enroll */
		public int NBioAPI_Enroll(int handle, /* [IN] NBioAPI Handle */
				IntByReference pInputFIR, /* [IN/OPT] Previous FIR Data */
				IntByReference pSavedFIR, /* [IN/OPT] Resulting FIR Data(Full Data) */
				NBioAPI_FIR_PAYLOAD payload, /* [IN] Payload */
				int Timeout, /* [IN] Timeout value,unit: seconds */
				IntByReference pNewFIR, /* [OUT] Resulting FIR Data(ANSI only) */
				NBioAPI_WINDOW_OPTION pWindowOption);/* [IN] Window Option */

		/**
		 * capture calls this with bWideChar false and reads TextFIR from the filled structure.
		 */
		public int NBioAPI_GetTextFIRFromHandle(int nBSPHandle, 
				int FIR, 
				NBioAPI_FIR_TEXTENCODE pTextFIR, 
				boolean bWideChar);

		/**
		 * capture calls this in a finally block for the handle that NBioAPI_Capture produced.
		 */
		public int NBioAPI_FreeFIRHandle(int nBSPHandle,
				int FIRHandle);

		public int NBioAPI_NBioBSPToImage(int nBSPHandle, NBioAPI_INPUT_FIR pInputFIR, NBioAPI_EXPORT_AUDIT_DATA pExportAuditData);
	}
}
