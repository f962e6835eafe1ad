package gestor.utils;

import java.util.InputMismatchException;

/**
*
* Esta classe verifica o CPF do cliente e constata se é válido ou não
* O usuário pode colocar a máscara.
*
*/
public class CheckCPF {
	/**
	 * CPF must not be null. Only dots and hyphens are stripped, so any other character changes the
	 * length from 11 and yields false.
	 */
	public static boolean isCPF(String CPF) {
		// remove a máscara
		CPF = CPF.replace(".","").replace("-","");
		// considera-se erro CPF's formados por uma sequencia de numeros iguais
		if (CPF.replace(".","").replace("-","").equals("00000000000") || 
				CPF.replace(".","").replace("-","").equals("11111111111") ||
				CPF.replace(".","").replace("-","").equals("22222222222") || 
				CPF.replace(".","").replace("-","").equals("33333333333") ||
				CPF.replace(".","").replace("-","").equals("44444444444") || 
				CPF.replace(".","").replace("-","").equals("55555555555") ||
				CPF.replace(".","").replace("-","").equals("66666666666") || 
				CPF.replace(".","").replace("-","").equals("77777777777") ||
				CPF.replace(".","").replace("-","").equals("88888888888") || 
				CPF.replace(".","").replace("-","").equals("99999999999") ||
				(CPF.length() != 11)) 
			return (false);

		char dig10, dig11;
		int sm, i, r, num, peso;
		try {
			// Calculo do 1o. Digito Verificador
			sm = 0;
			// Weights run from 10 down to 2 over the first nine digits. For 111.444.777-35 the sum
			// is 162, 162 % 11 = 8 and r = 3, so the first check digit is 3.
			peso = 10;
			for (i = 0; i < 9; i++) {
				// converte o i-esimo caractere do CPF em um numero :
				num = (int) (CPF.charAt(i) - 48);
				sm = sm + (num * peso);
				peso = peso - 1;
			}

			r = 11 - (sm % 11);
			// Remainders 0 and 1 give r of 11 and 10, and both map to '0'.
			if ((r == 10) || (r == 11)) {
				dig10 = '0';
			} else {
				dig10 = (char) (r + 48); // converte no respectivo caractere
											// numerico
			}
			// Calculo do 2o. Digito Verificador
			sm = 0;
			// Weights run from 11 down to 2 over ten digits, including the first check digit. In
			// the same example the sum is 204, 204 % 11 = 6 and r = 5.
			peso = 11;
			for (i = 0; i < 10; i = i + 1) {
				num = (int) (CPF.charAt(i) - 48);
				sm = sm + (num * peso);
				peso = peso - 1;
			}

			r = 11 - (sm % 11);
			if ((r == 10) || (r == 11)) {
				dig11 = '0';
			} else {
				dig11 = (char) (r + 48);
			}

			if ((dig10 == CPF.charAt(9)) && (dig11 == CPF.charAt(10)))
				return (true);
			else
				return (false);
		} catch (InputMismatchException erro) {
			return (false);
		}
	}
}
