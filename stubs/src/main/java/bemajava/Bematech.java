/*
 * Stand-in for the Bematech fiscal printer driver (bemajava.Bematech, a JNI wrapper of the vendor's DLL that no
 * registry serves): only the calls HTMLBematechPrinterApplet makes. There is no printer behind it, so every call
 * answers as a printer that is not connected: it writes nothing into its out-parameters and returns -1, the value
 * the applet itself uses for a call that could not reach the printer (executeCommand).
 */
package bemajava;

public class Bematech {

	private static final int NOT_CONNECTED = -1;

	public static int Acrescimos(BemaString p1) { return NOT_CONNECTED; }
	public static int CGC_IE(BemaString p1, BemaString p2) { return NOT_CONNECTED; }
	public static int CNPJMFD(BemaString p1) { return NOT_CONNECTED; }
	public static int Cancelamentos(BemaString p1) { return NOT_CONNECTED; }
	public static int ClicheProprietario(BemaString p1) { return NOT_CONNECTED; }
	public static int ComprovantesNaoFiscaisNaoEmitidosMFD(BemaString p1) { return NOT_CONNECTED; }
	public static int ContadorBilhetePassagem(BemaString p1) { return NOT_CONNECTED; }
	public static int ContadorComprovantesCreditoMFD(BemaString p1) { return NOT_CONNECTED; }
	public static int ContadorCupomFiscalMFD(BemaString p1) { return NOT_CONNECTED; }
	public static int ContadorFitaDetalheMFD(BemaString p1) { return NOT_CONNECTED; }
	public static int ContadorOperacoesNaoFiscaisCanceladasMFD(BemaString p1) { return NOT_CONNECTED; }
	public static int ContadorRelatoriosGerenciaisMFD(BemaString p1) { return NOT_CONNECTED; }
	public static int ContadoresTotalizadoresNaoFiscaisMFD(BemaString p1) { return NOT_CONNECTED; }
	public static int ContadoresTotalizadoresNaoFiscais(BemaString p1) { return NOT_CONNECTED; }
	public static int DadosUltimaReducaoMFD(BemaString p1) { return NOT_CONNECTED; }
	public static int DadosUltimaReducao(BemaString p1) { return NOT_CONNECTED; }
	public static int DataHoraImpressora(BemaString p1, BemaString p2) { return NOT_CONNECTED; }
	public static int DataHoraReducao(BemaString p1, BemaString p2) { return NOT_CONNECTED; }
	public static int DataHoraUltimoDocumentoMFD(BemaString p1) { return NOT_CONNECTED; }
	public static int DataMovimentoUltimaReducaoMFD(BemaString p1) { return NOT_CONNECTED; }
	public static int DataMovimento(BemaString p1) { return NOT_CONNECTED; }
	public static int Descontos(BemaString p1) { return NOT_CONNECTED; }
	public static int FlagsFiscais(BemaInteger p1) { return NOT_CONNECTED; }
	public static int FlagsVinculacaoIss(BemaInteger p1, BemaInteger p2) { return NOT_CONNECTED; }
	public static int GrandeTotalUltimaReducaoMFD(BemaString p1) { return NOT_CONNECTED; }
	public static int GrandeTotal(BemaString p1) { return NOT_CONNECTED; }
	public static int InicioFimCOOsMFD(BemaString p1, BemaString p2) { return NOT_CONNECTED; }
	public static int InicioFimGTsMFD(BemaString p1, BemaString p2) { return NOT_CONNECTED; }
	public static int InscricaoEstadualMFD(BemaString p1) { return NOT_CONNECTED; }
	public static int InscricaoMunicipalMFD(BemaString p1) { return NOT_CONNECTED; }
	public static int LeituraChequeMFD(BemaString p1) { return NOT_CONNECTED; }
	public static int MarcaModeloTipoImpressoraMFD(BemaString p1, BemaString p2, BemaString p3) { return NOT_CONNECTED; }
	public static int MinutosEmitindoDocumentosFiscaisMFD(BemaString p1) { return NOT_CONNECTED; }
	public static int MinutosImprimindo(BemaString p1) { return NOT_CONNECTED; }
	public static int MinutosLigada(BemaString p1) { return NOT_CONNECTED; }
	public static int ModeloImpressora(BemaString p1) { return NOT_CONNECTED; }
	public static int MonitoramentoPapel(BemaInteger p1) { return NOT_CONNECTED; }
	public static int NumeroCaixa(BemaString p1) { return NOT_CONNECTED; }
	public static int NumeroCupom(BemaString p1) { return NOT_CONNECTED; }
	public static int NumeroCuponsCancelados(BemaString p1) { return NOT_CONNECTED; }
	public static int NumeroIntervencoes(BemaString p1) { return NOT_CONNECTED; }
	public static int NumeroLoja(BemaString p1) { return NOT_CONNECTED; }
	public static int NumeroOperacoesNaoFiscais(BemaString p1) { return NOT_CONNECTED; }
	public static int NumeroReducoes(BemaString p1) { return NOT_CONNECTED; }
	public static int NumeroSerie(BemaString p1) { return NOT_CONNECTED; }
	public static int NumeroSerieCriptografado(BemaString p1) { return NOT_CONNECTED; }
	public static int NumeroSerieDescriptografado(String p1, BemaString p2) { return NOT_CONNECTED; }
	public static int NumeroSerieMFD(BemaString p1) { return NOT_CONNECTED; }
	public static int NumeroSerieMemoriaMFD(BemaString p1) { return NOT_CONNECTED; }
	public static int NumeroSubstituicoesProprietario(BemaString p1) { return NOT_CONNECTED; }
	public static int PercentualLivreMFD(BemaString p1) { return NOT_CONNECTED; }
	public static int ReducoesRestantesMFD(BemaString p1) { return NOT_CONNECTED; }
	public static int RetornoAliquotas(BemaString p1) { return NOT_CONNECTED; }
	public static int RetornoImpressoraMFD(BemaInteger p1, BemaInteger p2, BemaInteger p3, BemaInteger p4) { return NOT_CONNECTED; }
	public static int RetornoImpressora(BemaInteger p1, BemaInteger p2, BemaInteger p3) { return NOT_CONNECTED; }
	public static int SimboloMoeda(BemaString p1) { return NOT_CONNECTED; }
	public static int StatusEstendidoMFD(BemaInteger p1) { return NOT_CONNECTED; }
	public static int SubTotalComprovanteNaoFiscalMFD(BemaString p1) { return NOT_CONNECTED; }
	public static int SubTotal(BemaString p1) { return NOT_CONNECTED; }
	public static int TamanhoTotalMFD(BemaString p1) { return NOT_CONNECTED; }
	public static int TempoOperacionalMFD(BemaString p1) { return NOT_CONNECTED; }
	public static int TempoRestanteComprovanteMFD(BemaString p1) { return NOT_CONNECTED; }
	public static int TotalIcmsCupom(BemaString p1) { return NOT_CONNECTED; }
	public static int TotalLivreMFD(BemaString p1) { return NOT_CONNECTED; }
	public static int UFProprietarioMFD(BemaString p1) { return NOT_CONNECTED; }
	public static int UltimoItemVendido(BemaString p1) { return NOT_CONNECTED; }
	public static int ValorFormaPagamentoMFD(String p1, BemaString p2) { return NOT_CONNECTED; }
	public static int ValorFormaPagamento(String p1, BemaString p2) { return NOT_CONNECTED; }
	public static int ValorPagoUltimoCupom(BemaString p1) { return NOT_CONNECTED; }
	public static int ValorTotalizadorNaoFiscalMFD(String p1, BemaString p2) { return NOT_CONNECTED; }
	public static int ValorTotalizadorNaoFiscal(String p1, BemaString p2) { return NOT_CONNECTED; }
	public static int VendaBruta(BemaString p1) { return NOT_CONNECTED; }
	public static int VerificaAliquotasISS(BemaString p1) { return NOT_CONNECTED; }
	public static int VerificaCancelamentoCupom2HorasMFD(BemaString p1) { return NOT_CONNECTED; }
	public static int VerificaDepartamentos(BemaString p1) { return NOT_CONNECTED; }
	public static int VerificaEpromConectada(BemaString p1) { return NOT_CONNECTED; }
	public static int VerificaEstadoImpressoraMFD(BemaInteger p1, BemaInteger p2, BemaInteger p3, BemaInteger p4) { return NOT_CONNECTED; }
	public static int VerificaEstadoImpressora(BemaInteger p1, BemaInteger p2, BemaInteger p3) { return NOT_CONNECTED; }
	public static int VerificaFlagCorteMFD(BemaInteger p1) { return NOT_CONNECTED; }
	public static int VerificaFormasPagamentoMFD(BemaString p1) { return NOT_CONNECTED; }
	public static int VerificaFormasPagamento(BemaString p1) { return NOT_CONNECTED; }
	public static int VerificaIndiceAliquotasIss(BemaString p1) { return NOT_CONNECTED; }
	public static int VerificaModoOperacao(BemaString p1) { return NOT_CONNECTED; }
	public static int VerificaRecebimentoNaoFiscalMFD(BemaString p1) { return NOT_CONNECTED; }
	public static int VerificaRecebimentoNaoFiscal(BemaString p1) { return NOT_CONNECTED; }
	public static int VerificaReducaoZAutomatica(BemaInteger p1) { return NOT_CONNECTED; }
	public static int VerificaRelatorioGerencialMFD(BemaString p1) { return NOT_CONNECTED; }
	public static int VerificaSensorPoucoPapelMFD(BemaString p1) { return NOT_CONNECTED; }
	public static int VerificaStatusCheque(BemaInteger p1) { return NOT_CONNECTED; }
	public static int VerificaTipoImpressora(BemaInteger p1) { return NOT_CONNECTED; }
	public static int VerificaTotalizadoresNaoFiscaisMFD(BemaString p1) { return NOT_CONNECTED; }
	public static int VerificaTotalizadoresNaoFiscais(BemaString p1) { return NOT_CONNECTED; }
	public static int VerificaTotalizadoresParciaisMFD(BemaString p1) { return NOT_CONNECTED; }
	public static int VerificaTotalizadoresParciais(BemaString p1) { return NOT_CONNECTED; }
	public static int VerificaTruncamento(BemaString p1) { return NOT_CONNECTED; }
	public static int VersaoFirmwareMFD(BemaString p1) { return NOT_CONNECTED; }
	public static int VersaoFirmware(BemaString p1) { return NOT_CONNECTED; }
}
