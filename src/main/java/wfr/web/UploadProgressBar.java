package wfr.web;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import org.apache.commons.fileupload.ProgressListener;

import unnamed.a;

import wfr.util.Functions;
import wfr.util.Resources;

/**
 * Escuta as leituras do fileUpload e configura dados da <b>barra de progresso</b>. 
 */
public class UploadProgressBar implements ProgressListener, Serializable {

	private static final long serialVersionUID = -7303510030202677338L;
	
	private long remainTime;
	private boolean nullInstance;
	private transient long previousTime;
	private long bytesRead;
	private transient long lastBytes = 0;
	private final transient double SECOND_IN_MILLI;
	private transient int counter;
	private final transient double upaloadRates[];
	private double rate;
	private long bytesTotal;
	private Resources resources;
	private int percent;

	private final transient double KBYTE_IN_BITS;

	/**
	 * Cria uma barra de progresso marcada como nullInstance
	 */
	private UploadProgressBar() {
		previousTime = System.currentTimeMillis();
		upaloadRates = new double[10];
		KBYTE_IN_BITS = 1024.0;
		SECOND_IN_MILLI = 1000.0;
		nullInstance = false;
		percent = 0;
		rate = 0.0;
		remainTime = 0;
		bytesRead = 0;
		bytesTotal = 0;
		nullInstance = true;
	}
	
	public static  UploadProgressBar nullInstance() {
		return new UploadProgressBar();
	}

	/**
	 * Instancia inicial para o objeto UploadProgressBar
	 *
	 * @param resources Recursos utilizados (localização)
	 */
	public UploadProgressBar(Resources resources) {
		previousTime = System.currentTimeMillis();
		upaloadRates = new double[10];
		KBYTE_IN_BITS = 1024.0;
		SECOND_IN_MILLI = 1000.0;
		nullInstance = false;
		percent = 0;
		rate = 0.0;
		remainTime = 0;
		bytesRead = 0;
		bytesTotal = 0;
		this.resources = resources;
		for (int i = 0; i < upaloadRates.length; i++)
			upaloadRates[i] = -1;
	}

	/**
	 * Formata o tempo restante do envio em horas, minutos e segundos
	 *
	 * @return tempo restante formatado
	 */
	private String formatRemainTime() {
		double remainSeconds;
		long remain = getRemainTime();
		long hours;
		StringBuilder sb = new StringBuilder();
		if ((remainSeconds = remain) / 3600 >= 1) {
			hours = (long) (remainSeconds / 3600);
			sb.append(hours).append(a.a(""));
		}
		if ((remainSeconds %= 3600) / 60 >= 1) {
			hours = (long) (remainSeconds / 60);
			sb.append(hours).append(a.a(""));
		}
		remainSeconds = remainSeconds % 3600 % 60;
		sb.append((long) remainSeconds).append(a.a(""));
		return Functions.stringToJs(sb.toString());
	}

	/**
	 * Getter do valor em porcentagem
	 *
	 * @return porcentagem
	 */
	public int getPercent() {
		return percent;
	}
	
	/**
	 * Getter da quantidade de bytes lidos
	 *
	 * @return bytesRead 
	 */
	public long getBytesRead() {
		return bytesRead;
	}
	
	/**
	 * Getter da quantidade do tempo restante
	 *
	 * @return remainTime - Tempo restante
	 */
	public long getRemainTime() {
		return remainTime;
	}
	
	/**
	 * Setter do percentual do quanto ja foi lido do arquivo
	 *
	 * @param porcentagem
	 */
	public void setPercent(int porcentagem) {
		this.percent = porcentagem;
	}

	/**
	 * Formata a quantidade de bytes lidos
	 *
	 * @return formatSize
	 */
	private String formatRead() {
		return formatSize(getBytesRead());
	}

	/**
	 * Formata a taxa de envio
	 *
	 * @return taxa formatada
	 */
	private String formatRate() {
		return formatNumber(getRate());
	}

	/**
	 * Getter da quantidade total de bytes
	 *
	 * @return bytesTotal
	 */
	public long getBytesTotal() {
		return bytesTotal;
	}

	/**
	 * Formata o tamanho total do arquivo
	 *
	 * @return tamanho total formatado
	 */
	private String formatTotal() {
		return formatSize(getBytesTotal());
	}

	/**
	 * Formata um valor numerico conforme a localizacao
	 *
	 * @param value
	 *
	 * @return String que contem a formatacao final dos valores
	 */
	private String formatNumber(double value) {
		DecimalFormat df;
		DecimalFormatSymbols dfs = new DecimalFormatSymbols(resources
				.getLocale());
		df = new DecimalFormat(a.a(""));
		df.setDecimalFormatSymbols(dfs);
		df.setGroupingUsed(true);
		df.setMaximumFractionDigits(1);
		df.setDecimalSeparatorAlwaysShown(true);
		return df.format(value);
	}

	/**
	 * Formata um tamanho em bytes, convertendo para a maior unidade cabivel
	 *
	 * @param size
	 *
	 * @return formatNumber
	 */
	private String formatSize(double size) {
		if (size > Math.pow(1024, 2))
			return formatNumber(size / Math.pow(1024, 2)) + a.a("");
		else if (size > 1024)
			return formatNumber(size / 1024) + a.a("");
		else
			return formatNumber(size) + a.a("");
	}

	/**
	 * Getter da taxa
	 *
	 * @return rate (taxa)
	 */
	public double getRate() {
		return rate;
	}

	/**
	 * Calcula o tempo restante do envio com base na taxa media
	 *
	 * @param read
	 * @param total
	 */
	private void calculateRemainTime(long read, long total) {
		double bytesPerSeconds = getRate();
		if (bytesPerSeconds == 0)
			bytesPerSeconds = 1;
		double remainingBytes = total - read;
		double remainSeconds = remainingBytes / KBYTE_IN_BITS / bytesPerSeconds;
		setRemainTime(Math.round(remainSeconds));
	}

	/**
	 * Calcula a taxa de leitura do arquivo com base nos dados capturados
	 *
	 * @param diffBytes
	 * @param diffTime
	 */
	private void calculateRate(long diffBytes, long diffTime) {
		double seconds;
		double rate;
		seconds = ((double) diffTime / SECOND_IN_MILLI);
		rate = ((double) diffBytes / KBYTE_IN_BITS / seconds);
		upaloadRates[counter] = rate;
		counter++;
		if (counter == 10)
			counter = 0;
		setRate(measureAverageRate());
	}

	/**
	 * Calcula a porcentagem do quanto foi lido do arquivo
	 *
	 * @param read
	 * @param total
	 */
	private void calculatePercent(long read, long total) {
		double percentage = (read * 100L) / (double) total;
		setPercent((int) Math.round(percentage));
	}

	/**
	 * Calcula a media das taxas registradas
	 *
	 * @return taxa media
	 */
	private double measureAverageRate() {
		double total = 0, counter = 0;
		for (int i = 0; (i < upaloadRates.length) && (upaloadRates[i] != -1); i++) {
			total += upaloadRates[i];
			counter = counter + 1;
		}
		return total / counter;
	}

	/**
	 * Setter da taxa
	 *
	 * @param rate
	 */
	public void setRate(double rate) {
		this.rate = rate;
	}

	/**
	 * Setter do tempo restante
	 *
	 * @param remainTime
	 */
	public void setRemainTime(long remainTime) {
		this.remainTime = remainTime;
	}

	/**
	 * Setter da quantidade de bytes que foram lidos
	 *
	 * @param bytesRead
	 */
	public void setBytesRead(long bytesRead) {
		this.bytesRead = bytesRead;
	}

	/**
	 * Setter da quantidade total de bytes
	 *
	 * @param bytesTotal
	 */
	public void setBytesTotal(long bytesTotal) {
		this.bytesTotal = bytesTotal;
	}

	/**
	 * Calcula o Update a cada atualizacao do fileUpload
	 * (Registra os dados de bytes e tempo apos atualizacao)
	 *
	 * @param read
	 * @param total
	 *            o tamanho total dos arquivos enviados
	 * @param nItem
	 */
	public void update(long read, long total, int nItem) {
		if (total == -1)
			return;
		long diffTime;
		long timeStamp;
		long diffBytes;
		setBytesRead(read);
		setBytesTotal(total);
		diffBytes = read - lastBytes;
		if (diffBytes == 0)
			return;
		timeStamp = System.currentTimeMillis();
		if ((diffTime = timeStamp - previousTime) < 1000)
			return;
		previousTime = timeStamp;
		lastBytes = read;
		calculatePercent(read, total);
		calculateRate(diffBytes, diffTime);
		calculateRemainTime(read, total);
	}

	/**
	 * Retorna os dados formatados do objeto UploadProgressBar para a interface
	 *
	 * @return Objeto UploadProgressBar em forma de String
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(a.a(""));
		if (nullInstance)
			sb.append(a.a(""));
		else {
			sb.append(a.a("")).append(formatRead()).append(a.a(""));
			sb.append(a.a("")).append(formatTotal()).append(a.a(""));
			sb.append(a.a("")).append(getPercent()).append(a.a(""));
			sb.append(a.a("")).append(formatRemainTime()).append(a.a(""));
			sb.append(a.a("")).append(formatRate()).append(a.a(""));
		}
		sb.append(a.a(""));
		return sb.toString();
	}
}
