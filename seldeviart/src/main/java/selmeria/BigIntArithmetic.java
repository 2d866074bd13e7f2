/*
 * Works on non-negative whole numbers written as decimal digit strings, which are turned into int
 * arrays with one digit per element, most significant first. Addition adds digit by digit with a
 * carry. Multiplication repeats that addition as many times as the multiplier says. Power repeats
 * multiplication starting from "1". The only shared state is the static debug flag.
 */
package selmeria;

/**
 * A class to perform arithmetic on large numbers
 */
public class BigIntArithmetic
{
	/**
	 * When true, pow and multiply print their operands to standard output, and multiply also
	 * prints its result.
	 */
	public static boolean debug = false;

    /**
     * Calculates number raised to the the power "power"
     */
    public static String pow(String number, int power)
    {
        // Starting from one makes power 0 return "1"; for example, "2" to power 3 runs 1*2*2*2 and
        // gives "8".
        String result = "1";
        if (debug)
        {
            System.out.println("The operands of pow are " + number + "  " + power);
        }
        for (int i = 0; i < power; i++)
        {
            result = multiply(result, number);
        }
        return result;
    }

    /**
     * Calculates multiplicand multiplied by multiplier
     */
    public static String multiply(String multiplicand, String multiplier)
    {
        if (debug)
        {
            System.out.println("The operands for multiply are" + multiplicand + "  " + multiplier);
        }
        // The multiplier must fit in an int, and the work grows with its value because the product
        // is that many additions; zero gives "0".
        int numMultiplies = Integer.parseInt(multiplier);
        int multypleorray[] = toArray(multiplicand);
        int resultarray[] = toArray("0");
        for (int i = 0; i < numMultiplies; i++)
        {
            resultarray = add(resultarray,multypleorray);
            // add may write its digits into the array it gets as the longer operand, so the
            // multiplicand digits are rebuilt before the next addition.
            multypleorray = toArray(multiplicand);
        }

        if (debug)
        {
            System.out.println("The result of multiplying " + multiplicand +
                    " * " + multiplier + " is " + resultarray);
        }
        return toString(resultarray);
    }


    /**
     * Converts string to int array
     */
    public static int[] toArray(String num)
    {
        int array[] = new int[num.length()];
        for (int i = 0; i < num.length(); i++)
        {
            // Each character is parsed as one digit, so a sign or any other non-digit throws
            // NumberFormatException.
            array[i] = Integer.parseInt(String.valueOf(num.charAt(i)));
        }
        return array;
    }

    /**
     * Adds data in int arrays array1 and array2
     */
    public static int[] add(int array1[], int array2[])
    {
    	int tracker = 0;
        int idx2 = 0;
        int sum = 0;
        int idx1;
        int bigArray[], smallArray[];
        if (array1.length >= array2.length)
        {
            idx1 = array1.length - 1;
            idx2 = array2.length - 1;
            bigArray = array1;
            smallArray = array2;
        }
        else
        {
            idx1 = array2.length - 1;
            idx2 = array1.length - 1;
            bigArray = array2;
            smallArray = array1;
        }
        // Digits are added from the right with tracker as the carry; for 95 + 7, 5+7=12 keeps 2
        // and carries 1, then 9+1=10 keeps 0 and carries 1, giving 102.
        for (int i = idx1; i >= 0; i--)
        {
            if (idx2 >= 0)
            {
                sum = bigArray[i] + smallArray[idx2] + tracker;
            }
            else
            {
                if (tracker > 0)
                {
                    sum = bigArray[i] + tracker;
                }
                else
                {
                    sum = bigArray[i];
                }
            }
            tracker = 0;
            // A sum with two characters is 10 or more, so its tens go into the carry.
            if (Integer.toString(sum).length() > 1)
            {
                tracker = sum /10;
                bigArray[i] = sum % 10;
            }
            else
            {
                bigArray[i] = sum;
            }
            idx2--;
        }
        int returnArray[];
        if (tracker != 0)
        {
            // The longer array is changed in place, so only a leftover carry needs a new array
            // that is one digit longer.
            returnArray = new int[1 + bigArray.length];
            returnArray[0] = tracker;
            for (int i = 1; i < returnArray.length; i++)
            {
                returnArray[i] = bigArray[i - 1];
            }
        }
        else
        {
            returnArray = bigArray;
        }
        return returnArray;
    }

    /**
     * Converts int array to a string
     */
    public static String toString(int num[])
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < num.length; i++)
        {
            sb.append(num[i]);
        }
        return sb.toString();
    }

    /**
     * Calculates sum of num1 and num2
     */
    public static String add(String num1, String num2)
    {
        return toString(add(toArray(num1),toArray(num2)));
    }

}
