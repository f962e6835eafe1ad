/*
 * Static arithmetic helpers that turn each double operand into a BigDecimal, fold them left to
 * right at 12 significant digits, then pass the total through doRound for the requested decimal
 * places, returning a plain double.
 */
package gestor.utils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;

public class Calculator {
	
	public static double doPlus(int qtdCasasDecimal, Double... x) {
		BigDecimal resultado = new BigDecimal(0);

		ArrayList<BigDecimal> array_inputs = new ArrayList<BigDecimal>();
		
		for (Double d : x) {
			// new BigDecimal(double) keeps the exact binary value, so 0.1 becomes
			// 0.1000000000000000055...; a null element throws NullPointerException on unboxing,
			// and NaN or infinity throw NumberFormatException.
			BigDecimal b = new BigDecimal(d);
			array_inputs.add(b);
		}
		
		for (BigDecimal input : array_inputs) {
			// MathContext(12) rounds each partial sum to 12 significant digits with HALF_UP; with
			// no arguments the result is 0.
			resultado = resultado.add(input, new MathContext(12));
		}

		BigDecimal valorFinal = new BigDecimal(resultado.doubleValue());
		
		return Calculator.doRound(valorFinal.doubleValue(), qtdCasasDecimal);
	}

	public static double doSubtract(int qtdCasasDecimal, Double primeiroNumero, Double... x) {
		BigDecimal resultado = new BigDecimal(primeiroNumero);
		
		ArrayList<BigDecimal> array_inputs = new ArrayList<BigDecimal>();
		
		for (Double d : x) {
			BigDecimal b = new BigDecimal(d);
			array_inputs.add(b);
		}

		for (BigDecimal input : array_inputs) {
			resultado = resultado.subtract(input, new MathContext(12));
		}

		BigDecimal valorFinal = new BigDecimal(resultado.doubleValue());

		return Calculator.doRound(valorFinal.doubleValue(), qtdCasasDecimal);
	}

	public static double doPlus(int qtdCasasDecimal, ArrayList<Double> x) {
		BigDecimal resultado = new BigDecimal(0);

		ArrayList<BigDecimal> array_inputs = new ArrayList<BigDecimal>();
		
		for (Double d : x) {
			BigDecimal b = new BigDecimal(d);
			array_inputs.add(b);
		}
		
		for (BigDecimal input : array_inputs) {
			resultado = resultado.add(input, new MathContext(12));
		}

		BigDecimal valorFinal = new BigDecimal(resultado.doubleValue());
		
		return Calculator.doRound(valorFinal.doubleValue(), qtdCasasDecimal);
	}

	public static double doDiv(int qtdCasasDecimal, Double divisionado, Double... x) {
		BigDecimal resultado = new BigDecimal(divisionado);
		
		ArrayList<BigDecimal> array_inputs = new ArrayList<BigDecimal>();
		
		for (Double d : x) {
			BigDecimal b = new BigDecimal(d);
			array_inputs.add(b);
		}
		
		for (BigDecimal input : array_inputs) {
			// Divides the first value by each following one in turn, so doDiv(2, 100.0, 4.0, 5.0)
			// gives 100/4/5 = 5.0; a zero divisor throws ArithmeticException.
			resultado = resultado.divide(input, new MathContext(12));
		}

		BigDecimal valorFinal = new BigDecimal(resultado.doubleValue());
		
		return Calculator.doRound(valorFinal.doubleValue(), qtdCasasDecimal);
	}

	public static double doMultiply(int qtdCasasDecimal, Double... x) {
		// Starts at 1, so an empty argument list yields 1.0.
		BigDecimal resultado = new BigDecimal(1);
		
		ArrayList<BigDecimal> array_inputs = new ArrayList<BigDecimal>();

		for (Double d : x) {
			BigDecimal b = new BigDecimal(d);
			array_inputs.add(b);
		}

		for (BigDecimal input : array_inputs) {
			resultado = resultado.multiply(input, new MathContext(12));
		}

		BigDecimal valorFinal = new BigDecimal(resultado.doubleValue());
		
		return Calculator.doRound(valorFinal.doubleValue(), qtdCasasDecimal);
	}
	
	public static double doRound(double toRound, int qtdCasasDecimal) {
		BigDecimal b = new BigDecimal(toRound);
		// HALF_EVEN rounds ties to the even digit, so 0.125 at 2 places gives 0.12; because the
		// double is expanded exactly first, 2.675 is really 2.67499... and gives 2.67.
		b = b.setScale(qtdCasasDecimal, RoundingMode.HALF_EVEN);
		return b.doubleValue();
	}

}
