package gestor.connection;

import gestor.clients.TicketBrasil;
import gestor.model.Client;
import gestor.model.Event;
import gestor.model.Producer;
import gestor.model.TicketType;
import gestor.utils.Constants;

import java.util.ArrayList;

public class URL {
	// Parâmetros de nomeação da URL
	private static String mpKey = "mpapi.asp?key="; //URL Mercado Pago
	private static String psKey = "acquire_pseg.php"; //URL PagSeguro
	private static String eventKey = "evento.asp?key="; //URL Eventos
	private static String userKey = "usuario.asp?key="; //URL Clientes
	private static String paymentKey = "pagamento.asp?key="; //URL Formas de Pagamento
	private static String ticketKey = "ingresso.asp?key="; //URL Ingresso
	private static String seatKey = "assento.asp?key="; //URL Assentos
	private static String pdvKey = "pdv.asp?key="; //URL Cashier
	private static String reportKey = "relatorios.asp?key="; //URL Relatórios
	private static String sectorKey = "setorlote.asp?key="; //URL setor lote
	private static String emiisionKey = "emissao.php?"; //Emissão de nota fiscal
	private static String productorKey = "produtor.asp?key="; //URL Produtor
	private static String apiGeral = "/ws/geral/"; //Pasta de WebService

	private static String param1 = "&par1="; //parâmetro da URL
	private static String param2 = "&par2="; //parâmetro da URL
	private static String param3 = "&par3="; //parâmetro da URL
	private static String param4 = "&par4="; //parâmetro da URL
	private static String param5 = "&par5="; //parâmetro da URL
	private static String param6 = "&par6="; //parâmetro da URL
	private static String param7 = "&par7="; //parâmetro da URL
	private static String param8 = "&par8="; //parâmetro da URL
	private static String param9 = "&par9="; //parâmetro da URL
	private static String param10 = "&par10="; //parâmetro da URL
	private static String param11 = "&par11="; //parâmetro da URL
	private static String param12 = "&par12="; //parâmetro da URL
	private static String param13 = "&par13="; //parâmetro da URL
	private static String param14 = "&par14="; //parâmetro da URL
	private static String param15 = "&par15="; //parâmetro da URL
	private static String param16 = "&par16="; //parâmetro da URL
	private static String param17 = "&par17="; //parâmetro da URL
	private static String param18 = "&par18="; //parâmetro da URL
	private static String param19 = "&par19="; //parâmetro da URL
	private static String param20 = "&par20="; //parâmetro da URL

	
	/**
	 * Retorna a URL para o login do APP
	 * 
	 * @param localhost IP da máquina onde o gestor está configurado.
	 * @return A URL para fazer o login do APP.
	 */
	public static String loginURL(String localhost){
		return Constants.IP+apiGeral+pdvKey+Constants.AUTHORIZATION+"&gmet=18"+param1+Constants.IMEI+param2+localhost;
	}

    /**
     * Retorna a URL para obter a lista de eventos disponíveis para venda.
     *
     * @return A URL para fazer obter a lista de eventos disponíveis para venda.
     */
    public static String eventListURL() {
        String rtn = Constants.IP + apiGeral + eventKey + Constants.AUTHORIZATION + "&gmet=" + "1"+ param2 + Constants.loggedPos.getPdv_id();
        if (Constants.client instanceof TicketBrasil) {
            rtn = Constants.IP + apiGeral + eventKey + Constants.AUTHORIZATION + "&gmet=" + "5" + param2 + Constants.loggedPos.getPdv_id();
        }
        return rtn;
    }
	
	/**
	 * Retorna a URL para obter a lista de formas de pagamento disponíveis para determinado usuário.
	 * 
	 * @param user Usuário para obter a lista de formas de pagamento disponíveis.
	 * @return A URL para obter a lista de formas de pagamento.
	 */
	public static String paymentListURL(Client user){
		return Constants.IP+apiGeral+userKey+Constants.AUTHORIZATION+"&gmet=2"+param1+user.getId()+param2+"APK";
	}
	
	/**
	 * Retorna a URL para obter a lista de setores disponíveis para venda do evento escolhido.
	 * 
	 * @param eventId ID do evento para obter a lista de setores/lotes disponíveis para venda.
	 * @return A URL para obter a lista de setores/lotes disponíveis para venda do evento escolhido.
	 */
	public static String sectorListURL(int eventId){
		return Constants.IP+apiGeral+sectorKey+Constants.AUTHORIZATION+"&gmet=2"+param1+eventId+param2+Constants.loggedPos.getPdv_id();
	}
	
	/**
	 * Retorna a URL para obter a lista de ingressos disponíveis para venda do evento escolhido.
	 * 
	 * @param sectorId ID do setor.
	 * @param sectorLotId ID do lote do setor.
	 * @param eventId ID do evento.
	 * @return A URL para obter a lista de ingressos disponíveis para venda.
	 */
	public static String ticketListURL(int sectorId, int sectorLotId, int eventId){
		return Constants.IP+apiGeral+sectorKey+Constants.AUTHORIZATION+"&gmet=4"+param1+sectorId+param2+sectorLotId+param3+eventId;
	}
	

	/**
	 * Retorna a URL para a pesquisa de clientes pelo CPF, podem ou não existir.
	 * 
	 * @param documentNumber Número do CPF que pode ser vazio.
	 * @return A URL para pesquisar um usuário por CPF.
	 */
	public static String searchByCpfURL(String documentNumber){
		return Constants.IP+apiGeral+userKey+Constants.AUTHORIZATION+"&gmet=4"+param1+documentNumber;
	}
	
	/**
	 * Retorna a URL para o cadastro dos clientes.
	 * 
	 * @param address Endereço para cadastro.
	 * @param cpf Cpf para cadastro.
	 * @param rg RG para cadastro.
	 * @param cep CEP para cadastro.
	 * @param city Cidade para cadastro.
	 * @param uf Estado para cadastro.
	 * @param neighborhood Bairro para cadastro.
	 * @param phone Telefone para cadastro.
	 * @param name Nome para cadastro.
	 * @return A URL para o cadastro de clientes.
	 */
	public static String registerClientURL(String address, String cpf, String rg, String cep,
			String city, String uf, String neighborhood, String phone, String name){
		return Constants.IP+apiGeral+userKey+Constants.AUTHORIZATION+"&gmet=5"+param1+cpf+param2+cep+param3+rg+param4
				+address+param6+name+param14+neighborhood+param15+phone+param18+city+param19+uf;
	}
	
	/**
	 * Retorna a URL para alterar o e_mail do cliente ou adicionar um novo.
	 * 
	 * @param user Usuário com o e_mail por alterar.
	 * @param email Novo e_mail do usuário.
	 * @return A URL para alterar o e_mail de um usuário.
	 */
	public static String emailURL(Client user, String email){
		return Constants.IP+apiGeral+userKey+Constants.AUTHORIZATION+"&gmet=6"+param1+user.getId()+param2+email;
	}

	/**
	 * Retorna a URL para a impressão de um ingresso.
	 * 
	 * @param docVenda ID da venda para impressão.
	 * @param printed Status do ingresso se já foi impresso
	 * @return A URL para alterar o status de impressão do ingresso quando é impresso
	 */
	public static String saledTicketURL(String docVenda, boolean printed){
		String bool;
		if(printed)
			bool = "S";
		else
			bool = "N";
		return Constants.IP+apiGeral+ticketKey+Constants.AUTHORIZATION+"&gmet=8"+param1+docVenda+param3+bool;
	}
	
	/**
	 * Retorna a URL para realizar a venda dos ingressos e adicioná-lo na base de dados.
	 * 
	 * @param evento Evento a ser vendido.
	 * @param ticketList Lista de ingressos a serem vendidos.
	 * @param paymentForm Forma de pagamento do cliente.
	 * @param installments Parcelamento, se o pagamento for por Crédito (opcional).
	 * @param client Cliente para a compra.
	 * @return A URL da venda do ingresso incluindo todos os parametros necessários.
	 */
	public static String registerSaleURL(Event evento, ArrayList<TicketType> ticketList, String paymentForm, int installments, Client client){
		String ticketCode = "";
		String zonesQuantity = "";
		String quantity = "";
		String sectorCode = "";
		String tableCode = "";
		String sectorName = "";
		String saleType = "PG";
		String tp_emissao = "P";

		if(!paymentForm.equals("DIN") && !Constants.loggedPos.getTipo_tef().equals("")){
			saleType = "CA";
		}

		int count = 0;
		for (TicketType ticket : ticketList) {
			for(int i=1;i<=ticket.getQuantidade();i++)
			{
				ticketCode+=ticket.getIte_cod()+",";
				quantity+= "1"+",";
				sectorCode+= "0"+",";
				if(Constants.SELECTED_SEATS!=null){
					sectorName+= Constants.SELECTED_SEATS[count]+",";
					count++;
				}else{
					sectorName+= "0"+",";
				}

				if(ticket.getSelectedTable()!=null)//setar a mesa, se houver
				{
					tableCode+= ticket.getSelectedTable().getMes_id()+",";
				}
				else
					tableCode+= 0+",";

			}
		}
		// Nothing to cut when no ticket has a quantity.
		int tam = ticketCode.length();
		if(tam>0){
			ticketCode = ticketCode.substring(0, ticketCode.length()-1);
			zonesQuantity = quantity.substring(0, quantity.length()-1);
			sectorName = sectorName.substring(0, sectorName.length()-1);
			tableCode = tableCode.substring(0, tableCode.length()-1);
			sectorCode.substring(0, sectorCode.length()-1);
		}
		String pos = "0";
		String rastr_pdv_pos = "0";

		if(Constants.loggedPos.getEticket().equals("N"))
			tp_emissao = "P";
		else
			tp_emissao = "A";

		return Constants.IP + apiGeral + ticketKey + Constants.AUTHORIZATION + "&gmet=1" + param1 + evento.getEveId()
				+ param2 + ticketCode + param3 + zonesQuantity + param4 + tableCode + param5 + sectorName + param6 + "0"
				+ param7 + saleType + param8 + tp_emissao + param9
				+ paymentForm + param10 + client.getId() + param11 + Constants.loggedPos.getPdv_id() + param12 + pos
				+ param13 + Constants.loggedPos.getPos_id() + param14 + rastr_pdv_pos + param15 + installments;
	}
	
	/**
	 * Retorna a URL para liberar o assento selecionado.
	 * 
	 * @param eveId ID do evento com o assento à ser liberado.
	 * @param ticketId ID do assento à ser liberado.
	 * @return A URL para liberar o assento selecionado.
	 */
	public static String freeSeatURL(int eveId, int ticketId) {
		return Constants.IP+apiGeral+seatKey+Constants.AUTHORIZATION+"&gmet=5"+param1+eveId+param2+ticketId+param3+"LIB"+param4+"0"+param5+Constants.loggedPos.getPdv_id()+param6+param7;
	}
	
	/**
	 * Retorna a URL para imprimir a imagem do evento.
	 * 
	 * @return A URL para imprimir a imagem do evento.
	 */
	public static String eventPrintImageURL(String event){
		return Constants.IP+"/imagem/logo/"+event;
	}
	
	/**
	 * Retorna a URL para solicitar uma venda ao MP.
	 * 
	 * @param json Json de solicitação até o MP.
	 * @return A URL para solicitar uma venda ao MP.
	 */
	public static String newMPSaleRequestURL(String json){
		return Constants.IP+apiGeral+mpKey+Constants.AUTHORIZATION+"&gmet=1"+param1+json;
	}
	
	/**
	 * Retorna a URL para cancelar uma venda ao MP.
	 * 
	 * @param transactionId ID da transacao à ser cancelada.
	 * @return A URL para cancelar uma venda no MP.
	 */
	public static String cancelMPSaleRequestURL(String transactionId){
		return Constants.IP+apiGeral+mpKey+Constants.AUTHORIZATION+"&gmet=3"+param1+transactionId;
	}
	
	/**
	 * Retorna a URL para consultar o status de venda ao MP.
	 * 
	 * @param location Endereço de validação da transação no MP.
	 * @param transactionId ID da transacao à ser consultada.
	 * @return URL para consultar o status de venda ao MP.
	 */
	public static String checkStatusMPSaleURL(String location, String transactionId){
		return Constants.IP+apiGeral+mpKey+Constants.AUTHORIZATION+"&gmet=2"+param1+location+param2+transactionId;
	}
	
	/**
	 * Retorna a URL para solicitar a criação de uma venda ao PS.
	 * 
	 * @return URL para solicitar a criação de uma venda ao PS.
	 */
	public static String newPSSaleRequestURL(){
		return Constants.IP+apiGeral+psKey;
	}
	
	/**
	 * Retorna a URL sobre a lista de Assentos-Mesas selecionado.
	 * 
	 * @param sectorCode Código do setor.
	 * @param eventId Código do evento à ser encontrado.
	 * @param loteCode Código do lote (opcional)
	 * @return A URL para obter a lista do assento-mesa selecionado.
	 */
	public static String tableListURL(int sectorCode, int eventId, String loteCode) {
		return Constants.IP+apiGeral+sectorKey+Constants.AUTHORIZATION+"&gmet=6"+param1+sectorCode+param2+eventId+param3+loteCode;
	}
	
	/**
	 * Retorna a URL para obter a lista de ingressos vendidos.
	 * 
	 * @return A URL para obter a lista de ingressos vendidos
	 */
	public static String ticketReportURL() {
		return Constants.IP+apiGeral+reportKey+Constants.AUTHORIZATION+"&gmet=11"+param1+Constants.loggedPos.getPdv_id()+param2+Constants.loggedPos.getPos_id();
	}
	
	/**
	 * Retorna a URL para obter a lista de pagamentos.
	 * 
	 * @return A URL para obter a lista de pagamentos
	 */
	public static String paymentReportURL() {
		return Constants.IP+apiGeral+reportKey+Constants.AUTHORIZATION+"&gmet=10"+param1+Constants.loggedPos.getPdv_id()+param2+Constants.loggedPos.getPos_id();
	}
	
	/**
	 * Retorna a URL para informar o valor em espécie dentro do caixa.
	 * 
	 * @return A URL para informar o valor em espécie dentro do caixa.
	 */
	public static String cashierValueList() {
		return Constants.IP+apiGeral+pdvKey+Constants.AUTHORIZATION+"&gmet=10"+param1+Constants.loggedPos.getPdv_id();
	}
	
	/**
	 * Retorna a URL para fechar o caixa, com base no ID do ponto-de-venda e do ID do POS.
	 * 
	 * @return A URL para fechar o caixa, com base no ID do ponto-de-venda e do ID do POS.
	 */
	public static String cashierClose() {
		return Constants.IP+apiGeral+pdvKey+Constants.AUTHORIZATION+"&gmet=11"+param1+Constants.loggedPos.getPdv_id()+param2+Constants.loggedPos.getPos_id();
	}
	
	/**
	 * Retorna a URL para imprimir o relatório de Fechamento do Caixa.
	 * 
	 * @return A URL para imprimir o relatório de Fechamento do Caixa
	 */
	public  static String cashierClosePrint(String cupom) {
		return Constants.IP+apiGeral+reportKey+Constants.AUTHORIZATION+"&gmet=1"+param1+Constants.loggedPos.getPdv_id()+param3+cupom;
	}
	
	/**
	 * Retorna a URL para autenticar a senha do produtor.
	 * 
	 * @return A URL para autenticar a senha do produtor
	 */
	public static String producerPass(String pass){
		return Constants.IP+apiGeral+productorKey+Constants.AUTHORIZATION+"&gmet=1"+param2+pass;
	}
	
	/**
	 * Retorna a URL para calcular o valor do saque após a autenticação do produtor.
	 * 
	 * @return A URL para calcular o valor do saque após a autenticação do produtor.
	 */
	public  static String calculateWithdrawValue(String producerCode, String beginDate, String finalDate){
		return Constants.IP+apiGeral+productorKey+Constants.AUTHORIZATION+"&gmet=3"+param1+producerCode+param2+Constants.loggedPos.getPdv_id()
		+param3+beginDate+param4+finalDate;
	}
	
	/**
	 * Retorna a URL para realizar o saque do produtor.
	 * 
	 * @return A URL para realizar o saque do produtor
	 */
	public  static String withdrawValue(String value, Producer prod, String beginDate, String finalDate){
		return Constants.IP+apiGeral+productorKey+Constants.AUTHORIZATION+"&gmet=4"+param1+value+param2+Constants.loggedPos.getPdv_id()+param3+prod.getPro_id()+param4+beginDate+param5+finalDate+param6+prod.getSupervisor();
	}

	/**
	 * Retorna a URL para emitir a nota fiscal.
	 * 
	 * @return A URL para emitir a nota fiscal
	 */
	public static String invoice(String cpf, String docvenda, String evento){
		return Constants.IP+apiGeral+emiisionKey+param1+cpf+param2+evento+param3+docvenda;
	}

	/**
	 * Retorna a URL para REENVIAR a nota fiscal.
	 */
	public static String recallInvoice(String cpf, String docvenda){
		return Constants.IP+apiGeral+emiisionKey+param1+cpf+param3+docvenda;
	}
	
	/**
	 * Retorna a URL para REENVIAR a nota fiscal para apenas um email
	 */
	public static String uniqueInvoice(String cpf){
		return Constants.IP+apiGeral+emiisionKey+param1+cpf+param3;
	}
	
	/**
	 * Retorna a URL para obter a última transação TRN.
	 * 
	 * @return A URL para obter a última transação TRN.
	 */
	public static String lastTRNURL() {
		return Constants.IP+apiGeral+paymentKey+Constants.AUTHORIZATION+"&gmet=10"+param1+Constants.loggedPos.getPdv_id()+param2+Constants.loggedPos.getPos_id();
	
	}
	
	/**
	 * Retorna a URL para obter a última Sale TRN.
	 * 
	 * @return A URL para obter a última transação TRN.
	 */
	public static String lastSaleTrnURL(String apelido) {
		return Constants.IP+apiGeral+paymentKey+Constants.AUTHORIZATION+"&gmet=10"+param1+Constants.loggedPos.getPdv_id()+param2+Constants.loggedPos.getPos_id();
	
	}
	
	/**
	 * Retorna a URL para validar o CPF do usuário.
	 * 
	 * @return A URL para validar o CPF do usuário.
	 */
	public static String validateCpfURL(int eveId, ArrayList<String> listCPF)
	{
		String cpfString = "";
		for (String cpf : listCPF) {
			cpfString = cpfString.concat(cpf+",");
		}
		
		return Constants.IP+apiGeral+ticketKey+Constants.AUTHORIZATION+"&gmet=10"+param1+eveId+param2+cpfString;
	}
	
	/**
	 * Retorna a URL para registrar o CPF do usuário.
	 * 
	 * @return A URL para registrar o CPF do usuário.
	 */
	public static String registerCpfURL(String evento, ArrayList<String> CPFList)
	{
		String cpfString = "";
		for (String cpf : CPFList) {
			cpfString = cpfString.concat(cpf+",");
		}
		
		return Constants.IP+apiGeral+ticketKey+Constants.AUTHORIZATION+"&gmet=11"+param1+evento+param2+cpfString;
	}
}
