/*
 * Numeric helpers. abs for floating types clears the sign bit through the bit conversions; integer
 * abs returns MIN_VALUE unchanged because negating it overflows. ceil, floor and rint work by
 * truncating to long and return NaN, the infinities and magnitudes of 2^63 or more as given, and
 * round builds on floor. log splits its argument into a power of two and a mantissa near 1 and
 * evaluates a polynomial. sqrt goes to native code, and random uses one lazily created Random.
 */
package java.lang;

import java.util.Random;

public final class Math {
	public static final double E = 2.718281828459045;
	public static final double PI = 3.141592653589793;
	
	private Math () {};
	
	public static double abs (double a) {
		return Double.longBitsToDouble (Double.doubleToLongBits (a) & 0x7FFFFFFFFFFFFFFFL);
	}
	
	public static float abs (float a) {
		return Float.intBitsToFloat (Float.floatToIntBits (a) & 0x7FFFFFFF);
	}
	
	public static int abs (int a) {
		if (a == Integer.MIN_VALUE) return a;
		return a < 0 ? -a : a;
	}
	
	public static long abs (long a) {
		if (a == Long.MIN_VALUE) return a;
		return a < 0L ? -a : a;
	}

        /**
         * NaN fails x == (long)x, and so do infinity and other values from 2^63 up because the
         * cast saturates; those are already whole. Truncation toward zero is already the ceiling
         * for negatives, e.g. -1.5 gives -1.
         */
        private static final double TWO_TO_63 = 9.223372036854775808e18;

        public static double ceil(double x) {
            // Whole values within long range come back unchanged, -0.0 included.
            if (x == (long)x) {
                return x;
            }

            if (Double.isNaN(x) || Double.isInfinite(x) || x >= TWO_TO_63 || x <= -TWO_TO_63) {
                return x;
            }

            if (x > 0.0) {
                // Positive fractions truncate downward, so one is added: 1.5 gives 2.
                return ((long)x) + 1;
            } else {
                return (long)x;
            }
        }

        /**
         * Mirrors ceil: positive fractions already truncate to their floor, so 1.5 gives 1.
         */
        public static double floor(double x) {
            if (x == (long)x) {
                return x;
            }

            if (Double.isNaN(x) || Double.isInfinite(x) || x >= TWO_TO_63 || x <= -TWO_TO_63) {
                return x;
            }

            if (x > 0.0) {
                return (long)x;
            } else {
                // Truncation rounds negatives up, so step down after it: -1.5 truncates to -1,
                // which gives -2.
                return (long)x - 1;
            }
        }




        /*
        * Constants:
        * The hexadecimal values are the intended ones for the following constants.
        * The decimal values may be used, provided that the compiler will convert
        * from decimal to binary accurately enough to produce the hexadecimal values.
        */
        private static final double
        Lg1 = 6.666666666666735130e-01,  /* 3FE55555 55555593 */
        Lg2 = 3.999999999940941908e-01,  /* 3FD99999 9997FA04 */
        Lg3 = 2.857142874366239149e-01,  /* 3FD24924 94229359 */
        Lg4 = 2.222219843214978396e-01,  /* 3FCC71C5 1D8E78AF */
        Lg5 = 1.818357216161805012e-01,  /* 3FC74664 96CB03DE */
        Lg6 = 1.531383769920937332e-01,  /* 3FC39A09 D078C69F */
        Lg7 = 1.479819860511658591e-01,  /* 3FC2F112 DF3E5244 */
        ln2_hi =     6.93147180369123816490e-01,  /* 3fe62e42 fee00000 */
        ln2_lo =     1.90821492927058770002e-10;  /* 3dea39ef 35793c76 */

        /*
        * Return the natural logarithm of x.
        */
        public static double log(double x) {
            // Positive infinity is its own logarithm; NaN and negative input give NaN.
            if (x == Double.POSITIVE_INFINITY) {
                return x;
            }

            if (Double.isNaN(x) || x < 0.0) {
                return Double.longBitsToDouble(0xfff8000000000000L);
            }

            // Works on the bit pattern: hx is the high word without the sign, lx is the low word,
            // and k collects the binary exponent.
            long x0 = Double.doubleToLongBits(x);
            long hx = (x0 >>> 32) & 0x7FFFFFFFL;	/* without the sign of -0.0 */
            long lx = x0 & 0xFFFFFFFFL;
            long k=0;
            if (hx < 0x00100000L) {			/* x < 2**-1022  */
                if ((x0 & 0x7FFFFFFFFFFFFFFFL) == 0L) {
                    return Double.NEGATIVE_INFINITY;	/* log(+-0)=-inf */
                } else if (x0 < 0.0) {
                    return Double.longBitsToDouble (0xFFF8000000000000L);	/* log(-#) = NaN */
                } else {
                    // Subnormals are scaled up by 2^54 to become normal, and 54 is taken off k to
                    // make up for it.
                    k -= 54; x *= two54;
                    x0 = Double.doubleToLongBits (x);
                    hx = (int) (x0 >>> 32);
                    lx = (int) (x0 & 0xFFFFFFFFL);
                }
            }
            if (hx >= 0x7FF00000L) {
                return x+x;
            }
            // k takes the unbiased exponent from the high word, and hx keeps only its mantissa
            // bits.
            k += (hx>>>20) - 1023;
            hx &= 0x000FFFFF;
            long i = (hx+0x95f64)&0x100000;
            // Rewriting the exponent field leaves x as the mantissa, halved when i is nonzero, in
            // which case k gains one. The input is then 2^k times the new x, so the result is
            // k*ln2 + log(1+f).
            x = Double.longBitsToDouble ((Double.doubleToLongBits (x) & 0xFFFFFFFFL) + (((hx|(i^0x3FF00000))<<32))); /* normalize x or x/2 */
            k += (i>>>20);
            double f = x - 1.0;
            if ((0x000FFFFF&(2+hx))<3) {	/* |f| < 2**-20 */
                if(f==0.0) {
                    if(k==0) {
                        return 0.0;
                    } else {
                        double dk=(double)k;
                        // k*ln2 is added as a high and a low part, with the low one added
                        // separately to keep precision.
                        return dk*ln2_hi+dk*ln2_lo;
                    }
                }
                // For such small f, log(1+f) is taken as f - f^2/2 + f^3/3, which is f - R.
                double R=f*f*(0.5-f/3.0);
                if(k==0) {
                    return f-R;
                } else {
                    double dk=(double)k;
                    return dk*ln2_hi-((R-dk*ln2_lo)-f);
                }
            }
            // Otherwise log(1+f) equals f - s*(f - R), that is 2s + s*R, with R a polynomial in z
            // = s^2 from Lg1 to Lg7.
            double s = f/(2.0+f);
            double dk = (double)k;
            double z = s*s;
            i = hx - 0x6147a;
            long w = 0x6b851 - hx;
            i |= w;
            double R = z*(Lg1+z*(Lg2+z*(Lg3+z*(Lg4+z*(Lg5+z*(Lg6+z*Lg7))))));
            // i is positive only when hx lies between the two bounds, since a negative difference
            // sets the sign bit; that range uses the form with hfsq = f^2/2.
            if (i>0) {
                double hfsq=0.5*f*f;
                if (k==0) {
                    return f-(hfsq-s*(hfsq+R));
                } else {
                    return dk*ln2_hi-((hfsq-(s*(hfsq+R)+dk*ln2_lo))-f);
                }
            } else {
                if (k==0) {
                    return f-s*(f-R);
                } else {
                    double hfsq = 0.5*f*f;
                    return dk*ln2_hi-((s*(f-R)-dk*ln2_lo)-f);
                }
            }
        }

        private native static double m64_sqrtNative (double value);

	public static double max (double a, double b) {
            // Any NaN argument yields NaN, the same as in the float version.
            if ((Double.isNaN(a)) || (Double.isNaN(b))) {
                return Double.longBitsToDouble(0xFFF8000000000000L);
            }
            return  a >= b ? a : b;
	}
	
	public static float max (float a, float b) {
            if ((Float.isNaN(a)) || (Float.isNaN(b))) {
                return Float.intBitsToFloat(0xFFC00000);
            }

            return a >= b ? a : b;
	}
	
	public static int max (int a, int b) {
            return a >= b ? a : b;
	}
	
	public static long max (long a, long b) {
            return a >= b ? a : b;
	}

	public static double min (double a, double b) {
            if ((Double.isNaN(a)) || (Double.isNaN(b))) {
                return Double.longBitsToDouble (0xFFF8000000000000L);
            }
            return a <= b ? a : b;
	}
	
	public static float min (float a, float b) {
		if ((Float.isNaN(a)) || (Float.isNaN(b))) {
			return Float.intBitsToFloat (0xFFC00000);
		}
	
		return a <= b ? a : b;
	}

	public static int min (int a, int b) {
		return a <= b ? a : b;
	}

	public static long min (long a, long b) {
		return a <= b ? a : b;
	}

	private static Random rand;	
	/**
	 * Synchronized on the class, so only one Random is ever created, and every call shares it.
	 */
	public static synchronized double random () {
		if (rand == null) rand = new Random ();
		return rand.nextDouble();
	}

	/**
	 * Rounds to the nearest whole value and breaks ties toward the even one: 2.5 lies 0.5 from
	 * both 3 and 2, and since 3 is odd, 2 is returned.
	 */
	public static double rint(double x) {
            if (x == (long)x) {
                return x;
            }

            if (Double.isNaN(x) || Double.isInfinite(x) || x >= TWO_TO_63 || x <= -TWO_TO_63) {
                return x;
            }

            double xc = ceil(x);
            double xcd = xc - x;

            double xf = floor(x);
            double xfd = x - xf;

            if (xcd < xfd) {
                return xc;
            }

            if (xcd > xfd) {
                return xf;
            }

            if (((long)xc) % 2 == 0) {
                return xc;
            }

            return xf;
        }

        /**
         * NaN gives 0, and values past the long range clamp to its limits. Otherwise adding 0.5
         * and taking the floor rounds halves upward, so 2.5 gives 3 and -2.5 gives -2.
         */
        public static long round(double d) {
            if (Double.isNaN(d)) {
                return 0;
            }

            if (d <= (double)Long.MIN_VALUE) {
                return Long.MIN_VALUE;
            }

            if (d >= (double)Long.MAX_VALUE) {
                return Long.MAX_VALUE;
            }

            return (long)floor(d + 0.5);
        }

        /**
         * Works like the double version but clamps to the int range.
         */
        public static int round(float f) {
            if (Float.isNaN(f)) {
                return 0;
            }

            if (f <= (float)Integer.MIN_VALUE) {
                return Integer.MIN_VALUE;
            }

            if (f >= (float)Integer.MAX_VALUE) {
                return Integer.MAX_VALUE;
            }

            return (int)floor(f + 0.5f);
        }


	final static double zero=0.0;
        /**
         * log uses this to scale subnormal inputs.
         */
        final static double two54 = 1.80143985094819840000e+16; /* 0x43500000, 0x00000000 = 2^54 */

	public static double sqrt(double x) {
            return m64_sqrtNative (x);
	}
}
