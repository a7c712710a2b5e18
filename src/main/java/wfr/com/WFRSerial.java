/*
 * Checks a 25-character serial key against a system code and a customer name. setCodigoSistema and
 * setNomeEntidade must run first, because setNomeEntidade uppercases the name and hashes it into
 * the 15-character tag held in fEntidadeAbreviada. setChaveSerial validates the key's length and
 * characters and reverses the position-based shift done by ascToAlpha. It then splits the result
 * into expiry days, system code, customer tag and check digits. Each failed check throws through
 * makeErrorIf, and on success getDataValidade returns the computed expiry date.
 */
package wfr.com;

import java.security.MessageDigest;
import java.util.Calendar;
import java.util.List;

import unnamed.a;

import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.exceptions.WFRSystemExpired;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Settings;

public class WFRSerial {
	private final int TAM_CODIGO_SISTEMA;
	private final int TAM_DATA_VALIDADE;
	private final String ALPHA_CHARS;
	private String fCodigoSistema;
	/**
	 * Stays null until setChaveSerial passes every check.
	 */
	private Calendar fDataValidade;
	private final int TAM_RANDOMICO = 1;
	private final int TAM_NUM_CHECK;
	private final int TAM_CHAVE_SERIAL;

	private static Logger logger = Logger.getLogger(WFRSerial.class);

	private final int TAM_ABREV_ENTIDADE;
	private String fNomeEntidade;
	private String fEntidadeAbreviada;
	



	private String stringOfChar(char c, int n) {
		String result = "";
		for (int i = 1; i <= n; i++)
			result += c;
		return result;
	}

	public WFRSerial() {
		TAM_DATA_VALIDADE = 4;
		TAM_CODIGO_SISTEMA = 3;
		TAM_ABREV_ENTIDADE = 15;
		TAM_NUM_CHECK = 2;
		// 1 + 4 + 3 + 15 + 2 = 25 characters: one shift-key character followed by the 24-character
		// payload.
		TAM_CHAVE_SERIAL = TAM_RANDOMICO + TAM_DATA_VALIDADE + TAM_CODIGO_SISTEMA + TAM_ABREV_ENTIDADE + TAM_NUM_CHECK;
		ALPHA_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	}

	private String formatNum(int n, int tamString) {
		String result = String.valueOf(n);

		int NumZerosInicio = tamString - result.length();

		for (int i = 1; i <= NumZerosInicio; i++)
			result = "" + result;

		return result;
	}

	private boolean odd(int n) {
		return ((n % 2) != 0) ? true : false;
	}

	public String getNomeEntidade() {
		return fNomeEntidade;
  }

	private int iif(boolean condicao, int valor1, int valor2) {
		int result;
		if (condicao == true)
			result = valor1;
		else
			result = valor2;
		return result;
	}

	private String iif(boolean condicao, String valor1, String valor2) {
		String result;
		if (condicao == true)
			result = valor1;
		else
			result = valor2;
		return result;
	}

	/**
	 * Appends tamanho pad characters and then cuts to tamanho, so longer input is truncated;
	 * padr("7", 3, '0') gives "700".
	 */
	private String padr(String s, int tamanho, char padchar) {
		String padString = stringOfChar(padchar, tamanho), sAux;

		sAux = s + padString;
		return sAux.substring(0, tamanho);
	}

	private String setCharAt(int n, char c, String si) {
		return si.substring(0, n) + c + si.substring(n + 1);
	}

	public void setCodigoSistema(String cod) {
		fCodigoSistema = cod;
	}

	/**
	 * Masks with 0xFF so signed bytes become 0..255 instead of negative values.
	 */
	private int[] convertBytes(byte[] bytes) {
		int i;
		int[] result = new int[bytes.length];
		for (i = 0; i < bytes.length; i++)
			result[i] = (0xFF & bytes[i]);

		return result;
	}

	/**
	 * Weights the digits 2, 3, ... 9 from the rightmost digit and then repeats; for "12" the sum
	 * is 2*2 + 1*3 = 7, giving "4". A remainder of 0 or 1 yields an empty string, and non-digit
	 * characters make parseInt throw.
	 */
	private String calcdig(String strIn) {
		int num = 0;
		int peso;
		int idx;

		for (idx = strIn.length() - 1; idx >= 0; idx--) {
			peso = ((strIn.length() - (idx + 1)) % 8) + 2;
			num += peso * Integer.parseInt(strIn.charAt(idx) + "");
		}

		return iif((num % 11) <= 1, "", String.valueOf(11 - (num % 11)));
	}

	public void setNomeEntidade(String nome) throws Exception {
		if ((nome == null) || (nome.length() == 0))
			throw new WFRException(ExceptionMessage.ERROR_EMPTY_CUSTOMER_NAME_NOT_ALLOWED);

		fNomeEntidade = nome.toUpperCase();
		fEntidadeAbreviada = codificaNomeEntidade();
	}

	/**
	 * Builds one string from the third character of each character's decimal-code text and one
	 * from the second, then concatenates calcdig of each.
	 */
	private String calcNumChk(String strGer) {
		String num, codzero = "", codone = "";

		for (int idx = 0; idx < strGer.length(); idx++) {
			num = formatNum((int)strGer.charAt(idx), 3);

			codzero += num.charAt(2);
			codone += num.charAt(1);
		}

		return calcdig(codzero) + calcdig(codone);
	}

	/**
	 * Each digest byte selects ALPHA_CHARS[byte % 36]; byte 0xFF gives 255 % 36 = 3, which is 'D'.
	 * Any exception yields an empty string.
	 */
	private String MD5AsString(String query) {
		int i;
		String result = "";
		try {
			byte[] bytes;
			int[] bb;
			MessageDigest algorithm = MessageDigest.getInstance(a.a(""));
			algorithm.update(query.getBytes(Settings.CHARSET));

			bytes = algorithm.digest();
			bb = convertBytes(bytes);
			for (i = 0; i < bb.length; i++)
				result += ALPHA_CHARS.charAt(bb[i] % ALPHA_CHARS.length());
    } catch (Exception e) {
	    result = "";
    }
		return result;
	}

	/**
	 * The system code and customer name must already be set; otherwise the system or customer
	 * comparison fails and throws.
	 */
	public void setChaveSerial(String key) throws Exception {
		makeErrorIf((key == null) || (key.length() == 0),
			               ExceptionMessage.ERROR_SERIAL_NUMBER_NOT_FOUND);

		makeErrorIf(key.length() != TAM_CHAVE_SERIAL,
			               ExceptionMessage.ERROR_INVALID_OR_MODIFIED_SERIAL_NUMBER);

		makeErrorIf(!charsInSet(key, ALPHA_CHARS),
			               ExceptionMessage.ERROR_SERIAL_NUMBER_FAILED);

		// Decoding drops the leading shift-key character, leaving 24 characters: 4 day characters,
		// 3 system characters, 15 customer-tag characters and 2 check characters.
		key = ascToAlpha(key, 'D');

		int tamDias = TAM_DATA_VALIDADE;
		int tamSistema = TAM_CODIGO_SISTEMA;
		int tamEntidade = TAM_ABREV_ENTIDADE;
		int tamDigCheck = TAM_NUM_CHECK;

		int start = 0;

		String dias = key.substring(start, (start + tamDias));
		start += tamDias;

		String sistema = key.substring(start, (start + tamSistema));
		start += tamSistema;

		String entidade = key.substring(start, (start + tamEntidade));
		start += tamEntidade;

		String digCheck = key.substring(start, (start + tamDigCheck));

		// The check digits cover the first 22 decoded characters.
		makeErrorIf(!calcNumChk(key.substring(0, key.length() - tamDigCheck)).equals(digCheck),
			                  ExceptionMessage.ERROR_INVALID_OR_MODIFIED_SERIAL_NUMBER);

		// A short system code is right-padded with '0', so code "7" must appear as "700".
		makeErrorIf(!sistema.equals(padr(fCodigoSistema, 3, '0')),
			                  ExceptionMessage.ERROR_SERIAL_NUMBER_INVALID_SYSTEM);

		makeErrorIf(!entidade.equals(fEntidadeAbreviada),
			                   ExceptionMessage.ERROR_SERIAL_NUMBER_INVALID_CUSTOMER);

		// Expiry date is stored as hex days counted from 1899-12-30
		fDataValidade = Calendar.getInstance();
		// Parsing day characters "0001" gives 1899-12-31.
		fDataValidade.set(1899, Calendar.DECEMBER, 30, 0, 0, 0);
		fDataValidade.add(Calendar.DATE, Integer.parseInt(dias, 16));
	}

	
	/**
	 * Replaces each character found in matriz1 with the character at the same index in matriz2.
	 */
	private String translateAcentos(String in) {
		int i;
		String matriz1 = a.a(""),
			     matriz2 = a.a(""),
			     result = "";

		int idx;
		for (idx = 0; idx < in.length(); idx++)
			if ((i = matriz1.indexOf(in.charAt(idx))) != -1)
				result += matriz2.charAt(i);
			else
				result += in.charAt(idx);

		return result;
	}

	/**
	 * Returns true for an empty string.
	 */
	private boolean charsInSet(String s, String conjunto) {
		int idx;
		boolean result = true;

		for (idx = 0; idx < s.length(); ++idx)
			if (conjunto.indexOf(s.charAt(idx)) == -1) {
				result = false;
				break;
			}
		return result;
	}

	public String getCodigoSistema() {
		return fCodigoSistema;
	}

	private int indexOfString(String s, String[] v, boolean caseSensitive) {
		int result = -1;

		for (int idx = 0; idx < v.length; idx++)
			if (((caseSensitive == true) && (s.compareTo(v[idx]) == 0))
				                || ((caseSensitive == false) && (s.equalsIgnoreCase(v[idx])))) {
				result = idx;
				break;
			}
		return result;
	}

	/**
	 * Every failure carries the current customer name along with the message code.
	 */
	private void makeErrorIf(boolean condicao, ExceptionMessage codigo) throws Exception {
		if (condicao)
			throw new WFRSystemExpired(codigo, fNomeEntidade);
	}
	
	/**
	 * Keeps the first 15 characters of the hashed uppercase name, so the key's customer tag must
	 * match this hash.
	 */
	private String codificaNomeEntidade(){
		String strHash;

		strHash = MD5AsString(fNomeEntidade);
		strHash = strHash.substring(0, TAM_ABREV_ENTIDADE);
		
		return strHash;
	}
	protected String abreviaNomeEntidade() {
    String MATRIZ1 = a.a(""),
    	     palavrasDesprezadas[] = new String[] { "", a.a(""),
            a.a(""),
            a.a(""),
            a.a(""),
            a.a(""),
            a.a("") };
    String result = "",
    	     str = fNomeEntidade.toUpperCase();
    
		str = translateAcentos(str);
		// Iterates from the end so that deleting a character does not shift indices still to be
		// visited.
		for (int idx = str.length() - 1; idx >= 0; idx--) {
      if (MATRIZ1.indexOf(str.charAt(idx)) != -1)
        str = setCharAt(idx, ' ', str);
      else if ((str.charAt(idx) != ' ') && (ALPHA_CHARS.indexOf(str.charAt(idx)) == -1))
        str = deleteCharAt(idx, str);
		}

		try {
			List palavras = Functions.stringToList(str, a.a(""));

			// Matching is case-insensitive, and the empty first entry also drops empty words.
			for (int idx = palavras.size() - 1; idx >= 0; --idx) {
				if (indexOfString((String)palavras.get(idx), palavrasDesprezadas, false) != -1)
					palavras.remove(idx);
			}


			// Share the remaining abbreviation length evenly among the remaining words
			for (int idx = 0; idx < palavras.size(); ++idx) {
				int quantPalavras = palavras.size() - idx;
				// For the words ALPHA, BETA and GAMMA, the lengths are 15/3=5, then 10/2=5 (BETA
				// uses only 4), then 6/1=6 (GAMMA uses 5), giving ALPHABETAGAMMA at 14 characters.
				int tamPalavra = (TAM_ABREV_ENTIDADE - result.length()) / quantPalavras;
				String palavra;
				palavra = (String)palavras.get(idx);
				result += palavra.substring(0, Math.min(tamPalavra, palavra.length()));
			}
		} catch (Exception ex) {
			logger.error("", getCodigoSistema(), ex);
		}

		// Padding with '0' still runs after a logged exception, so the result is always exactly 15
		// characters.
		result = padr(result, TAM_ABREV_ENTIDADE, '0');
		return result;
	}

	public Calendar getDataValidade() {
		return fDataValidade;
	}

	private String deleteCharAt(int n, String tst) {
		return tst.substring(0, n) + tst.substring(n + 1);
	}
	
	// Shifts each character by a position-dependent offset; mode 'E' encodes with a random
	// leading key character, any other mode decodes using the leading key character
	private String ascToAlpha(String entrada, char mode) {
		int idx;
		String strRet = "";
		int signum, divisor, num, offset;

		if (mode == 'E') {
			// The random divisor lies in 0..34, so the leading key character is never the last
			// entry of ALPHA_CHARS.
			divisor = (int)(Math.random() * (ALPHA_CHARS.length() - 1));
			signum = +1;
		} else {
			divisor = ALPHA_CHARS.indexOf(entrada.charAt(0));
			entrada = deleteCharAt(0, entrada);
			signum = -1;
		}
		// Decoding reads the key character's index, which is the encoding divisor minus one; the
		// increment restores it. Key 'B' gives divisor 2.
		divisor++;
		for (idx = 0; idx < entrada.length(); idx++) {
			// Odd positions add the divisor and even positions subtract it; with divisor 2, a 'D'
			// at position 1 decodes as 3 - 3 = 0, giving 'A'.
			offset = iif(odd(idx + 1), (idx + 1) + divisor, (idx + 1) - divisor);
			num = ALPHA_CHARS.indexOf(entrada.charAt(idx)) + (signum * offset);

			// A loop rather than a single step, because -36 first becomes 36 + 0 = 36 and needs a
			// second pass to become 0.
			while ((num > ALPHA_CHARS.length() - 1) || (num < 0)) {
				if (num > ALPHA_CHARS.length() - 1)
					num = num % ALPHA_CHARS.length();

				if (num < 0)
					num = ALPHA_CHARS.length() + (num % ALPHA_CHARS.length());
			}

			num++;
			strRet += ALPHA_CHARS.charAt(num - 1);
		}

		// The key character is placed in front so that decoding can recover the divisor.
		if (mode == 'E')
			strRet = ALPHA_CHARS.charAt(divisor - 1) + strRet;

		return strRet;
	}
}
