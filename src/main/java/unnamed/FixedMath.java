/*
 * Integer fixed-point arithmetic with 12 fraction bits, so fixedOne is 4096 and stands for 1.0.
 * The static block sets this scale before any call. fixedDiv turns a ratio of plain integers into
 * a fraction, and fixedMul scales an integer by such a fraction back to an integer;
 * CategoryScreen's scrollbar uses both.
 */
package unnamed;

public abstract class FixedMath {

    private static int fractionBits;
    private static int digitCount;
    private static int powerOfTen;
    /**
     * 1.0 in this format. Callers subtract fractions from it, e.g. fixedOne - hf is the part of a
     * scrollbar track the thumb leaves free.
     */
    public static int fixedOne;


    private static int seedConstant;

    private static final int[] coeffTableA = new int[]{
            16342350,
            356589659};
    private static int[] coeffTableAShifted = new int[coeffTableA.length];


    private static final int[] coeffTableB = new int[]{
            -20110432,
            79737141,
            227756102,
            1686557206};
    private static int[] coeffTableBShifted = new int[coeffTableB.length];


    private static final int[] coeffTableC = new int[]{
            1431655765,
            858993459,
            613566760,
            477218077,
            390489238,
            328862160,
            317788895};
    private static int[] coeffTableCShifted = new int[coeffTableC.length];


    private static final int[] coeffTableD = new int[]{
            357913941,
            -5965232,
            142029,
            -3550,
            88};
    private static int[] coeffTableDShifted = new int[coeffTableD.length];


    static {
        fractionBits = 0;
        fractionBits = 12;
        fixedOne = 1 << fractionBits;
        seedConstant = 0x3243;

        for (int i = 0; i < coeffTableA.length; i++) {
            coeffTableAShifted[i] = coeffTableA[i] >> 0x13;
        }
        for (int i = 0; i < coeffTableB.length; i++) {
            coeffTableBShifted[i] = coeffTableB[i] >> 0x12;
        }
        for (int i = 0; i < coeffTableC.length; i++) {
            coeffTableCShifted[i] = coeffTableC[i] >> 0x13;
        }
        for (int i = 0; i < coeffTableD.length; i++) {
            coeffTableDShifted[i] = coeffTableD[i] >> 0x13;
        }

        powerOfTen = 1;
        for (int i = fixedOne; i != 0; i /= 10) {
            powerOfTen *= 10;
            digitCount++;
        }

    }


    /**
     * The product is formed in a long, so it cannot overflow before the 12-bit shift, which rounds
     * toward negative infinity; the cast keeps the low 32 bits. With an integer and a fraction,
     * fixedMul(200, 2048) gives 100.
     */
    public static int fixedMul(int multiplicand, int multiplier) {
        return (int) (((long) multiplicand * multiplier) >> fractionBits);
    }

    /**
     * Returns the quotient in the 12-bit format, also for plain integer inputs: fixedDiv(200, 400)
     * is 2048, one half. A zero numerator gives 0 even with a zero denominator; otherwise a zero
     * denominator gives Integer.MAX_VALUE, or its negation for a negative numerator.
     */
    public static int fixedDiv(int numerator, int denominator) {
        if (numerator == 0) {
            return 0;
        } else {
            if (denominator == 0) {
                if (numerator < 0) {
                    return 0x80000001;
                } else {
                    return Integer.MAX_VALUE;
                }

            } else {
                int numeratorNegative = 0;
                int denominatorNegative = 0;

                // Both operands are made positive here; the quotient's sign is restored from their
                // signs at the end.
                if (numerator < 0) {
                    numeratorNegative = 1;
                    numerator = -numerator;
                }
                if (denominator < 0) {
                    denominatorNegative = 1;
                    denominator = -denominator;
                }




                int numeratorZeroBits = 0;
                int denominatorZeroBits = 0;

                // The numerator is shifted left until bit 30 is set and the denominator right past
                // its trailing zero bits, keeping the integer quotient precise. E.g. 200 needs 23
                // shifts and 400 becomes 25 after 4, giving 1677721600 / 25 = 67108864.
                while ((numerator & 1 << 30 - numeratorZeroBits) == 0) {
                    ++numeratorZeroBits;
                }
                int z = 1;
                while ((z & denominator) == 0) {
                    ++denominatorZeroBits;

                    z = 1 << denominatorZeroBits;
                }

                //Gather the number of places we'll need to shift.
                int finalShiftAmount = fractionBits - (denominatorZeroBits + numeratorZeroBits);
                //Compute the bits.
                numerator <<= numeratorZeroBits;
                denominator >>= denominatorZeroBits;
                int result = numerator / denominator;

                // Those shifts moved the quotient 27 places against the 12 wanted, so it is
                // shifted back 15: 67108864 >> 15 = 2048.
                if (finalShiftAmount > 0) {
                    result <<= finalShiftAmount;
                } else {
                    result >>= -finalShiftAmount;
                }
                if ((numeratorNegative ^ denominatorNegative) == 1) {
                    result = -result;
                }
                return result;
            }
        }
    }



}
