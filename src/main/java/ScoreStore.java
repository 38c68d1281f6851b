/*
 * Keeps a best score in the device record store as a UTF string of the decimal number. updateScore
 * opens the store and compares each saved value with the new score. When the new score is higher,
 * it deletes the whole store and lets writeScore recreate it with a single record. loadScore reads
 * the value back, or gives "0" for an empty store. updateScore and writeScore share the static
 * handle, and each method closes the store before returning.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class ScoreStore {
 private static RecordStore recordStore = null; 
 
 // Stores the score if none is saved yet or if it beats a saved one
 public static void updateScore(int score)
 {
 	int numRec = 0;
 	
 	try
 	{
 	    recordStore = RecordStore.openRecordStore(Strings.recordStoreName, true);
 		numRec = recordStore.getNumRecords();	
 	}
 	catch(Exception e)
 	{
 		e.printStackTrace();
 	}	
 	// An empty store, or a failed open that leaves the count at 0, goes straight to writeScore,
 	// which opens and closes the store itself.
 	if(numRec == 0) 
 	{
 		writeScore(score);	
 	} 
 	else 
 	{
 		RecordEnumeration re = null;
 		try
 		{
 			re = recordStore.enumerateRecords(null, null, true);
 		}
 		catch(Exception e)
 		{
 			e.printStackTrace();
 		}
 		
 		while(re.hasNextElement()) 
 		{
 			String record = null;
 			try
 			{
 				byte[] rec = re.nextRecord();
 				ByteArrayInputStream bais = new ByteArrayInputStream(rec);
 				DataInputStream dis = new DataInputStream(bais);
 				record = dis.readUTF();
 			}
 			catch(Exception e)
 			{
 				e.printStackTrace();
 			}
 			// For example, a saved "120" and a score of 150 replace the record, while a saved
 			// "200" and a score of 150 leave the loop and only close the store.
 			if(Integer.parseInt(record) < score) 
 			{
 				// The store must be closed before it can be deleted, and deleting drops every
 				// record, so writeScore starts from an empty store.
 				try
 				{
 					recordStore.closeRecordStore();
 				}
 				catch(Exception e)
 				{
 					e.printStackTrace();
 				}
 				
 				try
 				{
 					RecordStore.deleteRecordStore(Strings.recordStoreName);
 				}
 				catch(Exception e)
 				{
 					e.printStackTrace();
 				}
 				
 				writeScore(score);
 				return;
 			}
 		}
 	}
 	
 	try
 	{
 		recordStore.closeRecordStore();
 	}
 	catch(Exception e)
 	{
 		e.printStackTrace();
 	}
 	
 }  	 
 	 
 	 private static void writeScore(int score) 
 	 {
 	 	try
 	 	{
 	 		recordStore = RecordStore.openRecordStore(Strings.recordStoreName, true);
 	 	}
 	 	catch(Exception e)
 	 	{
 	 		e.printStackTrace();
 	 	}
 	 	
 	 	ByteArrayOutputStream outputDaten = new ByteArrayOutputStream();
 	 	DataOutputStream dataOutput = new DataOutputStream(outputDaten);
 	 	try
 	 	{
 	 		dataOutput.writeUTF(String.valueOf(score));
 	 	}
 	 	catch(IOException e)
 	 	{
 	 		e.printStackTrace();
 	 	}
 	 	byte[] bDaten = outputDaten.toByteArray();
 	 	
 	 	try
 	 	{
 	 		recordStore.addRecord(bDaten, 0, bDaten.length);
 	 	}
 	 	catch(Exception e)
 	 	{
 	 		e.printStackTrace();
 	 	}
 	 	try
 	 	{
 	 		recordStore.closeRecordStore();
 	 	}
 	 	catch(Exception e)
 	 	{
 	 		e.printStackTrace();
 	 	}	
 	 }

	 public static String loadScore() 
	 {
 		String record = null;

  		RecordStore store = null;
  		try
  		{
  			store = RecordStore.openRecordStore(Strings.recordStoreName, true);
  		}
  		catch(Exception e)
  		{
  			e.printStackTrace();
  		}

  		RecordEnumeration re = null;
  		try
  		{
  			re = store.enumerateRecords(null, null, true);
  		}
  		catch(Exception e)
  		{
  			e.printStackTrace();
  		}

 		while(re.hasNextElement()) 
 		{
   			String eintrag = null;
     		try
     		{
  				byte[] b = re.nextRecord();
  				ByteArrayInputStream bais = new ByteArrayInputStream(b);
  				DataInputStream dis = new DataInputStream(bais);
  				eintrag = dis.readUTF();
  			}
  			catch(Exception e)
  			{
  				e.printStackTrace();
  			}
  			record = eintrag;
 		}
 
  		try
  		{
  			store.closeRecordStore();
  		}
  		catch(Exception e)
  		{
  			e.printStackTrace();
  		}
  		
		// A store with no records reads as "0", so callers always get a number string.
		if(record == null) 
  		{
   			return(String.valueOf(0));
  		}
  		return(record);
 	}
}
