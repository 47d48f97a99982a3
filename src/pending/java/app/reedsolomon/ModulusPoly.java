/*
 * Represents a polynomial over a ModulusGF field as an int array running from the highest degree
 * down to the constant term. It supplies the polynomial arithmetic used by ReedSolomonDecoder.
 * Every construction strips leading zeros, so the first element is nonzero except in the zero
 * polynomial, stored as {0}; isZero and getDegree rely on this. No method changes an existing
 * instance. All element arithmetic goes through the field's add, subtract and multiply, and mixing
 * polynomials of different fields throws.
 */
package app.reedsolomon;

public final class ModulusPoly {
   public final ModulusGF field;
   /**
    * Highest degree first: {3, 0, 2} is 3x^2 + 2.
    */
   public final int[] coefficients;

   public ModulusPoly(ModulusGF field, int[] coefficients) {
      // An empty array has no degree, so it is rejected.
      if (coefficients.length == 0) {
         throw new IllegalArgumentException();
      } else {
         this.field = field;
         int coefficientsLength = coefficients.length;
         // An array of length one, or one with a nonzero first element, is kept as given without
         // copying. A caller that later writes to that array changes this polynomial.
         if (coefficientsLength <= 1 || coefficients[0] != 0) {
            this.coefficients = coefficients;
         } else {
            // strip leading zero coefficients
            int firstNonZero = 1;

            // Example: {0, 0, 5, 1} stops at index 2 and keeps {5, 1}.
            while(firstNonZero < coefficientsLength && coefficients[firstNonZero] == 0) {
               ++firstNonZero;
            }

            // An all-zero array such as {0, 0, 0} collapses to {0}.
            if (firstNonZero == coefficientsLength) {
               this.coefficients = new int[]{0};
            } else {
               this.coefficients = new int[coefficientsLength - firstNonZero];
               System.arraycopy(coefficients, firstNonZero, this.coefficients, 0, this.coefficients.length);
            }
         }
      }
   }

   public int getDegree() {
      return this.coefficients.length - 1;
   }

   public boolean isZero() {
      // Checking only the first element is enough, because construction leaves a leading zero only
      // in {0}.
      return this.coefficients[0] == 0;
   }

   public int getCoefficient(int degree) {
      // Degrees count from the array end: for {3, 0, 2}, getCoefficient(0) is 2 and
      // getCoefficient(2) is 3.
      return this.coefficients[this.coefficients.length - 1 - degree];
   }

   public int evaluateAt(int a) {
      if (a == 0) {
         return this.getCoefficient(0);
      } else {
         int i;
         // At one every power equals one, so the value is the field sum of all coefficients.
         if (a == 1) {
            i = 0;
            int[] allCoefficients = this.coefficients;
            int length = allCoefficients.length;

            for(int index = 0; index < length; ++index) {
               int coefficient = allCoefficients[index];
               i = this.field.add(i, coefficient);
            }

            return i;
         } else {
            // Horner's rule. For {3, 0, 2} at a = 2 it forms 3, then 3·2 + 0, then that result ·2
            // + 2, using the field's multiply and add.
            i = this.coefficients[0];

            for(int j = 1; j < this.coefficients.length; ++j) {
               i = this.field.add(this.field.multiply(a, i), this.coefficients[j]);
            }

            return i;
         }
      }
   }

   public ModulusPoly add(ModulusPoly other) {
      if (!this.field.equals(other.field)) {
         throw new IllegalArgumentException("ModulusPolys do not have same ModulusGF field");
      } else if (this.isZero()) {
         return other;
      } else if (other.isZero()) {
         return this;
      } else {
         int[] smallerCoefficients = this.coefficients;
         int[] largerCoefficients = other.coefficients;
         // Aligns the constant terms. Element i of the shorter array pairs with element i +
         // lengthDiff of the longer one, and the longer array's top lengthDiff terms are copied
         // unchanged. For example, {1, 2, 3} plus {4, 5} gives {1, 2+4, 3+5} in field terms.
         if (smallerCoefficients.length > largerCoefficients.length) {
            int[] temp = smallerCoefficients;
            smallerCoefficients = largerCoefficients;
            largerCoefficients = temp;
         }

         int[] sumDiff = new int[largerCoefficients.length];
         int lengthDiff = largerCoefficients.length - smallerCoefficients.length;
         System.arraycopy(largerCoefficients, 0, sumDiff, 0, lengthDiff);

         for(int i = lengthDiff; i < largerCoefficients.length; ++i) {
            sumDiff[i] = this.field.add(smallerCoefficients[i - lengthDiff], largerCoefficients[i]);
         }

         // The constructor drops any leading zeros that cancellation produced.
         return new ModulusPoly(this.field, sumDiff);
      }
   }

   public ModulusPoly subtract(ModulusPoly other) {
      if (!this.field.equals(other.field)) {
         throw new IllegalArgumentException("ModulusPolys do not have same ModulusGF field");
      } else {
         // Subtraction adds the negation, returning this directly when other is zero.
         return other.isZero() ? this : this.add(other.negative());
      }
   }

   public ModulusPoly multiply(ModulusPoly other) {
      if (!this.field.equals(other.field)) {
         throw new IllegalArgumentException("ModulusPolys do not have same ModulusGF field");
      } else if (!this.isZero() && !other.isZero()) {
         int[] aCoefficients = this.coefficients;
         int aLength = aCoefficients.length;
         int[] bCoefficients = other.coefficients;
         int bLength = bCoefficients.length;
         // Degrees da and db give a product of degree da + db, which needs aLength + bLength - 1
         // slots. Each term pair accumulates into index i + j.
         int[] product = new int[aLength + bLength - 1];

         for(int i = 0; i < aLength; ++i) {
            int aCoeff = aCoefficients[i];

            for(int j = 0; j < bLength; ++j) {
               product[i + j] = this.field.add(product[i + j], this.field.multiply(aCoeff, bCoefficients[j]));
            }
         }

         return new ModulusPoly(this.field, product);
      } else {
         return this.field.zero();
      }
   }

   public ModulusPoly scalarMultiply(int scalar) {
      if (scalar == 0) {
         return this.field.zero();
      } else if (scalar == 1) {
         return this;
      } else {
         int size = this.coefficients.length;
         int[] product = new int[size];

         for(int i = 0; i < size; ++i) {
            product[i] = this.field.multiply(this.coefficients[i], scalar);
         }

         return new ModulusPoly(this.field, product);
      }
   }

   public ModulusPoly negative() {
      int size = this.coefficients.length;
      int[] negativeCoefficients = new int[size];

      for(int i = 0; i < size; ++i) {
         // Each coefficient becomes 0 minus itself in the field.
         negativeCoefficients[i] = this.field.subtract(0, this.coefficients[i]);
      }

      return new ModulusPoly(this.field, negativeCoefficients);
   }

   public ModulusPoly multiplyByMonomial(int degree, int coefficient) {
      // degree is the power of x to multiply by, so it cannot be negative.
      if (degree < 0) {
         throw new IllegalArgumentException();
      } else if (coefficient == 0) {
         return this.field.zero();
      } else {
         int size = this.coefficients.length;
         // The extra degree slots at the end stay 0, which shifts every term up. For example, {2,
         // 1} times 3x^2 gives {2·3, 1·3, 0, 0}.
         int[] product = new int[size + degree];

         for(int i = 0; i < size; ++i) {
            product[i] = this.field.multiply(this.coefficients[i], coefficient);
         }

         return new ModulusPoly(this.field, product);
      }
   }

   @Override
   public String toString() {
      // The capacity is only an estimate. Degree 0 gives 0, and StringBuilder grows as needed.
      StringBuilder result = new StringBuilder(this.getDegree() * 8);

      for(int degree = this.getDegree(); degree >= 0; --degree) {
         int coefficient = this.getCoefficient(degree);
         if (coefficient != 0) {
            // A negative coefficient prints as " - " and its magnitude. Later positive ones get "
            // + ".
            if (coefficient < 0) {
               result.append(" - ");
               coefficient = -coefficient;
            } else if (result.length() > 0) {
               result.append(" + ");
            }

            // Coefficient 1 is omitted except on the constant, so {1, 0, 5} prints as x^2 + 5.
            if (degree == 0 || coefficient != 1) {
               result.append(coefficient);
            }

            if (degree != 0) {
               if (degree == 1) {
                  result.append('x');
               } else {
                  result.append("x^");
                  result.append(degree);
               }
            }
         }
      }

      return result.toString();
   }
}
