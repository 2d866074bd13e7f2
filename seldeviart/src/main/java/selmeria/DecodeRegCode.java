package selmeria;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.StringTokenizer;

/* Code to decode the regcode.
 * 
 */
public class DecodeRegCode {
	  private int base, seedSize, seedMax, seq, constMax;
	  //The strings from the config file
	 private int asciiDigit;
	 private String arithmeticOps, scrambleOrder, baseMap, checkDigit, 
	 							RegCode, BaseTenNumb, regFormat, userSeed,constantValue, sequenceNumber,  
	 								regDate, rawDate;
	 private boolean debug, validCode=false, mathOpsOK;
	 int [] seedInDecimal;
	 //The base year is used to rebuild the full year from the single year digit in the regcode.
	 private final int BASE_YEAR =2000;
	 private int regYear, regDay; 
	 private Hashtable baseTable, reverseBaseTable;
	  
	  public DecodeRegCode(boolean _debug, String config){
	    //SET debug flag and initialize the values 
	    
		seedMax=20; constMax=3; seq=3;
		debug = _debug;
		init(config);
	}
	  //Parse the configuration string and initialize from it
	  private void init(String config){
	    //EXTRACT THE CONFIGURATION...
	    initialize(populateConfigParamTable(config));
	  }

	  //This method reads the configuration parameters and builds the base lookup tables.
	  public void initialize(Hashtable configParams){
		  if (debug) System.out.println(configParams);
		
	      seedMax = Integer.parseInt((String)configParams.get("SDLGTH"));
	      seq= Integer.parseInt((String)configParams.get("SEQL"));
	   	  constMax= Integer.parseInt((String)configParams.get("CONSTLGTH"));
		  arithmeticOps = (String)configParams.get("MATH");
		  //Digits per ascii character
		  asciiDigit =  Integer.parseInt((String)configParams.get("ASCDIG"));
		  //Scramble desc
		  scrambleOrder = (String)configParams.get("SCRMBL");
		  
		  base = Integer.parseInt((String)configParams.get("BASE"));
	      baseMap = (String)configParams.get("BASEMAP");
	      regFormat = (String)configParams.get("REGFRMT");
		   
	      if (debug){
		      System.out.println("The seed length is : "+seedMax);
		      System.out.println("The sequence length is "+ seq);
		      System.out.println("The constant length is: "+constMax);
		  } 
	      
	      baseTable = new Hashtable();//Digit value -> base character
	      reverseBaseTable = new Hashtable();//Base character -> digit value
	      for (int i =0; i< base; i++){
	    	  String num = Integer.toString(i);
	    	  String val = String.valueOf(baseMap.charAt(i));
	    	  baseTable.put(num, val);
	    	  reverseBaseTable.put(val, num);
	      }
	      if (debug) 
	    	  System.out.println("Base Table: "+baseTable+"\n"+"Reverse Table: "+reverseBaseTable);
	   }
	  
	  //This method removes the 'format' from the string and breaks it into
	  //it component - the reg code and the check digit
	  public void unformatRegCode(String formattedReg){
	    //Remove the format from the regcode
	   if (debug) System.out.println("The formatted regcode is:"+formattedReg);
	    boolean hasCheckDigit=false;
	    StringBuffer unFormattedReg = new StringBuffer();
	    int formattedRegLength = formattedReg.length();
	   	     
	    int index;
	    String temp="";
	    for (index = 0; index< formattedRegLength;index++ ){
	      try{
	        temp=regFormat;
	        char c = temp.charAt(index);
	        if (c == '#')				//If entry is valid, append it
	          unFormattedReg.append(formattedReg.charAt(index));
	        else if (c == '^'){
	          hasCheckDigit=true;
	          checkDigit = String.valueOf(formattedReg.charAt(index));
	        }
	        else if (c == '['){
	          //The string has numbers beyond the reg format. i.e there
	          //is something at the end of the string in the brackets. Scrub it. 
	            String heyYouDigit = temp.substring(index, temp.length());
	            String heyREg = formattedReg.substring(index, formattedReg.length());
	            unFormattedReg.append(getTailEndOfRegCode(heyYouDigit, heyREg));
	            break;
	          
	        }
	      }catch(StringIndexOutOfBoundsException e){
	          //The regcode is longer than the format; keep the rest as it is
	          unFormattedReg.append(formattedReg.substring(index, formattedReg.length()));
	          
	          break;
	       }
	    }
	     
	    RegCode = unFormattedReg.toString();
	      
	     if (debug) System.out.println("Registraion code is"+RegCode);
	     
	      if (!hasCheckDigit){
	        //No check digit position in the format; the last character is the check digit
	        checkDigit=RegCode.charAt(RegCode.length()-1)+"";
	        RegCode= RegCode.substring(0, RegCode.length() -1);
	      }
	     if (debug)System.out.println("The regcode is : "+RegCode +" and the check digit is "+checkDigit);
	     
	  }
	  
	  public String getTailEndOfRegCode(String tail, String formattedTail){
	    //This means there are numbers after the string representing the reg format. 
	    //get rid of the extra alphabets. Extract from the end of the string all the numbers
	    tail = replacePairs(tail,"\\]","");
	    tail = replacePairs(tail,"\\]","");
	    System.out.println(tail+" " +formattedTail);
	    StringBuffer sb =  new StringBuffer();
	    int i;
	    for (i=0; i< tail.length(); i++){
	      if (tail.charAt(i) == '#'){
	        try{
	          sb.append(String.valueOf(formattedTail.charAt(i)));
	        }catch(StringIndexOutOfBoundsException sioobe){
	          break;
	        }
	      }
	    }
	    if (i < formattedTail.length())//No more # characters in the spec
	      sb.append(formattedTail.substring(i, formattedTail.length()));
	     System.out.println(sb.toString());
	    return sb.toString();
	  }
	  
	  public void verifyCheckDigit(String reg, String checkD){
	    //Compute the check digit of the regcode and compare it with the given one
	    int mod=0;    
	    int multiples = 2; 
	    //The right most is always multiplied by two.
		    try{
		    
		      String digit;
		      for (int x =reg.length()-1; x>=0; x--){
		        digit = String.valueOf(reg.charAt(x));
		        String value = (String)reverseBaseTable.get(digit);
		        if (debug)
		        	System.out.println("Digit: "+digit+"Value : "+value);
		        mod += multiples * Integer.parseInt(value);
		        
		        if (multiples==2) multiples=1;
		        else multiples=2;
		      }
		    }catch(NumberFormatException nfe){
		      System.out.println("Invalid reg code for the selected config Data");
		    }
		    mod = mod % base;
		    String validCheckDigit = (String)baseTable.get(mod+""); 
		    if (debug) System.out.println("The calculated check Digit is :"+validCheckDigit+" and that from regcode is:"+checkD);
		    if (validCheckDigit.equals(checkD)){
		      //Reg code is valid
		       validCode=true;
		       if (debug) System.out.println("The check digit is verified.");
		    }
		    else validCode=false;
		  }
		  
		  public boolean isRegCodeValid(){
			  return validCode;
		  }
		  
		  //Do conversions like BigInteger sums
		  public void convertToBaseTen(){
			  
			  String convertedNumb ="0";
			  int numbOfDigits = RegCode.length();
			  int position= numbOfDigits - 1;
			  String baseValue = String.valueOf(base);
			  int exponent;
			  for (exponent=0; exponent< numbOfDigits; exponent++){
				  convertedNumb= (BigIntArithmetic.add(convertedNumb, 
						  BigIntArithmetic.multiply(
								  BigIntArithmetic.pow(baseValue, exponent),//add power
								  (String)reverseBaseTable.get(
								  String.valueOf(RegCode.charAt(position))))));
				  position--;
			  }
			  if (debug) System.out.println("The number after converting to base ten is"+convertedNumb);
			  BaseTenNumb = convertedNumb;
	  		}
		  
		  public void unDoArithmeticOps(){
			//Break the Base Ten number into asciiDigit-long strings; each value represents a decimal value for an ascii character value.
		    int [] decimalCodes=null;
		      
		    if (asciiDigit ==2){
		    	if (BaseTenNumb.length() %2 !=0){
		    		 BaseTenNumb= "0"+BaseTenNumb;
		    	}
		      decimalCodes = new int[BaseTenNumb.length()/2];
		    }else if (asciiDigit ==3){
		    		if (BaseTenNumb.length() %3 !=0){
		    			BaseTenNumb= "0"+BaseTenNumb;
		    		}
		    	decimalCodes = new int[BaseTenNumb.length()/3];
		    }
		     
		    int start = 0, end = asciiDigit;
		    
		    seedSize = 0;
		    for (int i= 0; i< decimalCodes.length; i++){
		      decimalCodes[i] = Integer.parseInt(BaseTenNumb.substring(start, end));
		      seedSize++;
		      start=end;
		      end +=asciiDigit;
		      if (debug){
		        if (i ==0) System.out.print("The decimal number is: ");
		        System.out.print(decimalCodes[i]+" ");
		      }
		    }
		    seedInDecimal= decimalCodes;
		      // do reverse arithmetic operations
		      if (debug){
		      	System.out.println("The arithmetic ops are."+arithmeticOps);
		      }
		      replacePairs(arithmeticOps, ",,", ", ");
		     
	      StringTokenizer tokens = new StringTokenizer(arithmeticOps,",");
	      String token="";
	      int index=0, len=0, count=0;
	      while(tokens.hasMoreTokens()){
	        token = tokens.nextToken();
	        count ++;
	        index++;
	        len = token.length();
	        char operation=' ';
	        int thenumb=0;
	        try{
	          thenumb =  Integer.parseInt(token.substring(0,len-1));
	        }catch (Exception e){}
	        operation =token.charAt(len-1);
	        if (debug)
	        	System.out.println("The token is :"+token+"operation is"+operation+"operand is"+thenumb);
	        switch(operation){
	          case 'S': decimalCodes[index-1] = decimalCodes[index-1] + thenumb;
	              break;
	          
	          case 'A': decimalCodes[index-1] = decimalCodes[index-1] - thenumb;
	              break;
	         
	          case 'M': decimalCodes[index-1] = decimalCodes[index-1] / thenumb;
	              break;
	          case 'R': {
	        	  
	        	  if (asciiDigit ==3){//We have to reduce the number to a 2 digit #
	        		 decimalCodes[index-1] = decimalCodes[index-1]/10;
	        	  }
	        	  String reversedNumb= decimalCodes[index-1]%10+""+decimalCodes[index-1]/10+"";
	        	  decimalCodes[index-1]=Integer.parseInt(reversedNumb);
	                }   
	              break;
	        default: break;
	        }
	        if (debug) System.out.println(decimalCodes[index-1]+" : "+ (char)decimalCodes[index-1]);
	      }  
	      
	      for (int i=0; i< decimalCodes.length; i++){
	    	  	//Get a seed element in ASCII decimal
	    	  	if (debug)
	    	  	System.out.print(decimalCodes[i]+" ");
	    	   
	      }
	      
	      //Check if operators are equal to #of seed chars
	      if (seedSize != count)
	        mathOpsOK = false;
	      else 
	        mathOpsOK = true;
		  }
		  
		  public void unScrambleSeed(){
			  char [] regSeed = new char[seedMax];
		      char [] regConst = new char[constMax];
		      char [] regSeq = new char[seq];
		      char [] regDate = new char[4];
		      StringBuffer scrambleSeed = new StringBuffer();
		      
		      StringTokenizer tokens = new StringTokenizer(scrambleOrder, ",,");//Delimiters
		      String token="";
		      int len=0,  index=0; 
		 
		     while (tokens.hasMoreTokens()){
		       try{
		         token = tokens.nextToken();
		         len = token.length();
		         //Each token names the target part (U, C, S or D) and the position in it
		         String next = token.substring(0,1);
		         scrambleSeed.append(String.valueOf((char)seedInDecimal[index]));
	
		         int val = Integer.parseInt(token.substring(1,len));
		         if (next.equals("U")){
		           regSeed[val] = (char)seedInDecimal[index];
		          }
		          else if (next.equals("C")){
		            regConst[val] = (char)seedInDecimal[index];
		          }
		          else if (next.equals("S")){
		            regSeq[val] = (char)seedInDecimal[index];
		          }
		          else if (next.equals("D")){
		            regDate[val] = (char)seedInDecimal[index];
		          }
		        }catch(java.lang.NullPointerException npe){
		        }
		        index++;
		    }
	     if (index == seedSize){
		    userSeed = new String(regSeed);
		    constantValue = new String(regConst);
		    sequenceNumber = new String(regSeq);
		    rawDate = new String(regDate);
		    String formattedDate  = getFormattedDate(new String(regDate));
		    this.regDate = formattedDate;
		    
		    if (debug){
		      System.out.println("\nThe scrambled SEED was :"+scrambleSeed.toString());
		      System.out.println("\nUser seed :"+(new String(regSeed)));
		      System.out.println("Constant: "+(new String(regConst)));
		      System.out.println("Sequence :"+(new String(regSeq)));
		      System.out.println("Date :"+(formattedDate));
		    }
	     }
	  }
	       
	  public String getFormattedDate(String encryptedDate){
	    //The encoded date holds the day of the year followed by the last digit of the year.
	    GregorianCalendar cal = new GregorianCalendar();
	    int year = cal.get(Calendar.YEAR);
	  
	    String regDate=encryptedDate.substring(0, encryptedDate.length()-1);
	    int regCodeDay=0, regCodeYear=2006;
	    try{
	      regCodeDay = Integer.parseInt(regDate);
	    }catch(Exception e){
	    	System.out.println("day error "+e);
	      regCodeDay =1;
	      validCode=false;
	    }
	    try{
	      regCodeYear = Integer.parseInt("20"+String.valueOf((year-BASE_YEAR)/10)+
	                                String.valueOf(encryptedDate.charAt(3)));
	    }catch(Exception e){
	    	  System.out.println("year error "+e);
	    	  regCodeYear=2006;
	    	  validCode=false;
	    }
	   
	    if (debug) System.out.println("The year is :"+regCodeYear+" and day of the year is "+regCodeDay);
	    
	    cal.set(Calendar.DAY_OF_YEAR, regCodeDay);
	    cal.set(Calendar.YEAR, regCodeYear);
	    Date date = cal.getTime();
	    DateFormat df = DateFormat.getDateInstance();//Default formatting
	    String dateInString = df.format(date);
	    if (debug) System.out.println("The formatted date is:"+dateInString);
	    return dateInString;
	  
	  }
	
	  
	public void decode(String regCode){
		unformatRegCode(regCode);
		verifyCheckDigit(RegCode, checkDigit);
		if (isRegCodeValid()){
		      convertToBaseTen();//CONVERT TO BASE 10
		      //Undo the arithmetic ops followed.
		      unDoArithmeticOps();//translate the number to an ascii string
		      if (!mathOpsOK){
		    	  validCode=false;
		      	return;
		      }
		      //Undo the scramble ops. for the regCode
		      unScrambleSeed();  
				
		}	
	}

	//Access Functions
	public String getUserSeed(){
		return userSeed;
	}
	public String getConstant(){
		return this.constantValue;
	}
	public String getSequenceNumber(){
		return this.sequenceNumber;
	}
	public int getRegDay(){
		return Integer.parseInt(rawDate.substring(0, rawDate.length()-1));
	}
	public int getRegYear(){
		return Integer.parseInt(String.valueOf(rawDate.charAt(3)));
	}
	public String getRegDate(){
		return this.regDate;
	}
	public String getRawDate(){
		return this.rawDate;
	}
	
	// This method populates the java.util.Hashtable with keys and their values 
	// from the configuration string.
	// The parameter is assumed to syntactically comprise of multiple 
	// key:value declarations separated by % signs.
	public Hashtable populateConfigParamTable(String configParams){
		Hashtable hashtable=new Hashtable();
				
		StringTokenizer configParamsTokens = new StringTokenizer (configParams, "%");
				
		String configParam=null;
		
		if(debug){System.out.println(configParams);}
		
		while(configParamsTokens.hasMoreTokens()){
			try{
				configParam= configParamsTokens.nextToken();
				int i= configParam.indexOf(':');
				String key=configParam.substring(0, i);
				String value=configParam.substring(i+1, configParam.length());
				
				try{if(value.equals(null)||value.equals("")){return hashtable;} }
				catch(NullPointerException npe){return hashtable;}
				if(debug){System.out.println("The key is "+key+" The value is "+value);}
				hashtable.put(key, value);
			}catch(StringIndexOutOfBoundsException sioof){System.out.println(sioof);}
		}
		
		return hashtable;	
	}
	
	private String replacePairs(String inputString, String pair, String replace){
  		int strLength = inputString.length();
  		int i=0, index; 
  		String strHolder="";
  		for (index=0; index<(strLength-2); index++){
  			if (inputString.substring(index, index+2).equals(pair)){
  				strHolder = strHolder + replace;//swap out that pair
  				i+=2;
  			}else if (i == index){
  				strHolder = strHolder + inputString.substring(index,index+1);
  				i++;
  			}	
  		}
  		return strHolder;
  	}
}
