/*
 * Script function that returns Math.atan of its single numeric argument, in radians between -π/2
 * and π/2, as a string; other argument counts throw.
 */
package AlveLio;

public class AtanFunction extends MultiArgFunction implements ScriptFunction {

	@Override
	public String evaluate(String[] params) throws AppException {
		if (params.length != 1) {
			throw ErrorFactory.createError("ATAN", "You must set one parameter.", new Object[0]);
		}

		double[] someNumbers = new double[1];
		if (!NumericArgs.tryParse(params[0], someNumbers)) {
			NumericArgs.raiseInvalid("ATAN", params[0]);
		}

		return (Math.atan(someNumbers[0])) + "";
	}
}
