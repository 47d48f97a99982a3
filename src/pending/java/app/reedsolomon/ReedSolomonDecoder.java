/*
 * Corrects errors in place in a Reed-Solomon codeword over the default ModulusGF field.
 * correctErrors evaluates the received word to get syndromes. If any syndrome is nonzero, it runs
 * the extended Euclidean algorithm on x^twoS and the syndrome polynomial to get the error locator
 * sigma and evaluator omega. findErrorLocations searches the field for the locator's roots,
 * findErrorMagnitudes applies the Forney formula, and correctErrors subtracts each magnitude at
 * its position. An inconsistency at any stage raises ReedSolomonException.
 */
package app.reedsolomon;

import checksum.ReedSolomonException;

public final class ReedSolomonDecoder {
   public final ModulusGF gf;

   public ReedSolomonDecoder() {
      this.gf = ModulusGF.DEFAULT_FIELD;
   }

   /**
    * received runs highest degree first and is changed in place. twoS is the number of syndromes.
    * The result is the number of corrected symbols, or 0 when every syndrome is zero.
    */
   public int correctErrors(int[] received, int twoS, int[] erasures) throws ReedSolomonException {
      ModulusPoly poly = new ModulusPoly(this.gf, received);
      int[] S = new int[twoS];
      int error = 0;

      int evaluation;
      // Evaluates at gf.exp(twoS) down to gf.exp(1) and stores the first value in S[0], so S runs
      // highest degree first like every coefficient array. error ORs all the values and stays 0
      // only when each one is zero.
      for(int i = twoS; i > 0; error |= evaluation) {
         evaluation = poly.evaluateAt(this.gf.exp(i));
         S[twoS - i] = evaluation;
         --i;
      }

      if (error == 0) {
         return 0;
      } else {
         ModulusPoly knownErrors = this.gf.one();
         if (erasures != null) {
            for (int erasure : erasures) {
               int magnitude = this.gf.exp(received.length - 1 - erasure);
               ModulusPoly term = new ModulusPoly(this.gf, new int[]{this.gf.subtract(0, magnitude), 1});
               knownErrors = knownErrors.multiply(term);
            }
         }

         ModulusPoly syndrome = new ModulusPoly(this.gf, S);
         // Passing R = twoS stops the algorithm once the remainder degree falls below twoS / 2.
         ModulusPoly[] sigmaOmega = this.runEuclideanAlgorithm(this.gf.buildMonomial(twoS, 1), syndrome, twoS);
         ModulusPoly sigma = sigmaOmega[0];
         ModulusPoly omega = sigmaOmega[1];
         int[] errorLocations = this.findErrorLocations(sigma);
         int[] errorMagnitudes = this.findErrorMagnitudes(omega, sigma, errorLocations);

         for(int i = 0; i < errorLocations.length; ++i) {
            // Maps each locator value to an array index counted from the end, since the last index
            // holds the x^0 term. A log larger than received.length - 1 lies outside the word and
            // is rejected.
            int position = received.length - 1 - this.gf.log(errorLocations[i]);
            if (position < 0) {
               throw ReedSolomonException.create();
            }

            received[position] = this.gf.subtract(received[position], errorMagnitudes[i]);
         }

         return errorLocations.length;
      }
   }

   public final int[] findErrorLocations(ModulusPoly errorLocator) throws ReedSolomonException {
      // A locator of degree n must have exactly n roots.
      int numErrors = errorLocator.getDegree();
      int errorCount = 0;
      int[] result = new int[numErrors];

      // Tries each nonzero field element in turn, stopping once n roots are found. The inverse of
      // each root is stored as an error location.
      for(int i = 1; i < this.gf.size() && errorCount < numErrors; ++i) {
         if (errorLocator.evaluateAt(i) == 0) {
            result[errorCount] = this.gf.inverse(i);
            ++errorCount;
         }
      }

      // Finding fewer roots than the degree means the errors cannot be located.
      if (errorCount != numErrors) {
         throw ReedSolomonException.create();
      } else {
         return result;
      }
   }

   public final int[] findErrorMagnitudes(ModulusPoly errorEvaluator, ModulusPoly errorLocator, int[] errorLocations) {
      int errorLocatorDegree = errorLocator.getDegree();
      // A constant locator has no roots, so there are no magnitudes to compute.
      if (errorLocatorDegree < 1) {
         return new int[0];
      } else {
         int[] formalDerivativeCoefficients = new int[errorLocatorDegree];

         // Formal derivative: coefficient i of sigma becomes coefficient i - 1, multiplied by i
         // through the field's multiply.
         for(int i = 1; i <= errorLocatorDegree; ++i) {
            formalDerivativeCoefficients[errorLocatorDegree - i] = this.gf.multiply(i, errorLocator.getCoefficient(i));
         }

         ModulusPoly formalDerivative = new ModulusPoly(this.gf, formalDerivativeCoefficients);
         int s = errorLocations.length;
         int[] result = new int[s];

         for(int i = 0; i < s; ++i) {
            int xiInverse = this.gf.inverse(errorLocations[i]);
            // Forney formula: the magnitude is -omega(Xi^-1) divided by sigma'(Xi^-1).
            int numerator = this.gf.subtract(0, errorEvaluator.evaluateAt(xiInverse));
            int denominator = this.gf.inverse(formalDerivative.evaluateAt(xiInverse));
            result[i] = this.gf.multiply(numerator, denominator);
         }

         return result;
      }
   }

   public final ModulusPoly[] runEuclideanAlgorithm(ModulusPoly a, ModulusPoly b, int R) throws ReedSolomonException {
      // Ensures a has the larger degree, so the first step divides it by b.
      if (a.getDegree() < b.getDegree()) {
         ModulusPoly temp = a;
         a = b;
         b = temp;
      }

      ModulusPoly rLast = a;
      ModulusPoly r = b;
      // t tracks the Bezout coefficient of b, starting from 0 and 1.
      ModulusPoly tLast = this.gf.zero();
      ModulusPoly t = this.gf.one();

      // With R = 4 the loop runs while r has degree 2 or more.
      while(r.getDegree() >= R / 2) {
         ModulusPoly rLastLast = rLast;
         ModulusPoly tLastLast = tLast;
         rLast = r;
         tLast = t;
         // A zero divisor here means the syndromes give no usable locator.
         if (rLast.isZero()) {
            throw ReedSolomonException.create();
         }

         // divide rLastLast by rLast, keeping the remainder in r and the quotient in q
         r = rLastLast;
         ModulusPoly q = this.gf.zero();
         int denominatorLeadingTerm = rLast.getCoefficient(rLast.getDegree());
         int dltInverse = this.gf.inverse(denominatorLeadingTerm);

         // Polynomial long division: each pass cancels r's leading term with a scaled, shifted
         // copy of rLast.
         while(r.getDegree() >= rLast.getDegree() && !r.isZero()) {
            int degreeDiff = r.getDegree() - rLast.getDegree();
            int scale = this.gf.multiply(r.getCoefficient(r.getDegree()), dltInverse);
            q = q.add(this.gf.buildMonomial(degreeDiff, scale));
            r = r.subtract(rLast.multiplyByMonomial(degreeDiff, scale));
         }

         // Computes t = tLastLast - q·tLast, the extended Euclidean recurrence.
         t = q.multiply(tLast).subtract(tLastLast).negative();
      }

      int sigmaTildeAtZero = t.getCoefficient(0);
      // The locator needs a nonzero constant term to be normalised.
      if (sigmaTildeAtZero == 0) {
         throw ReedSolomonException.create();
      } else {
         int inverse = this.gf.inverse(sigmaTildeAtZero);
         // Scaling by the inverse makes sigma's constant term 1. omega gets the same factor, so
         // the ratio used by the Forney formula is unchanged.
         ModulusPoly[] sigmaOmega = new ModulusPoly[]{t.scalarMultiply(inverse), r.scalarMultiply(inverse)};
         return sigmaOmega;
      }
   }
}
