import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Keeps the 5-entry high score table as records 1..5 of "Bomber Hero ScoreBoard", highest first. A
 * saved game is a single record of three ints in "Bomber Hero".
 */
public final class ScoreBoard 
{
	// High score table names and scores
	public String[] comNames = { "Com 1", "Com 2", "Com 3", "Com 4", "Com 5" };
	public short[] comScores = { 0, 0, 0, 0, 0 };
	
	// True when there is no saved game to resume
	public boolean gameOver = true;
	
	// Saved game progress
	public int level = 1;
	public int lives = 3;
	public int score = 0;
	
	public ScoreBoard()
	{
		// Load the high score table
		
		RecordStore localStore = null;
		RecordEnumeration rs = null;		
		
		try
		{					
			localStore = RecordStore.openRecordStore( "Bomber Hero ScoreBoard", true );
			
			// Read the table if one was saved
			if( localStore.getNumRecords() > 0 )
			{
				// Records 1..5 are assumed present. A failed read leaves the remaining entries at
				// their defaults.
				for ( int i = 0; i < 5; i++)
				{
					byte[] b = localStore.getRecord( i + 1 );
					ByteArrayInputStream bais = new ByteArrayInputStream( b );
					DataInputStream dis = new DataInputStream( bais );
					
					comNames[i] = dis.readUTF();
					comScores[i] = dis.readShort();
				}
			}
			// Otherwise create the default table
			else
			{
				// A new store assigns record ids from 1 upward, so these five records get ids
				// 1..5, which addScore later overwrites in place.
				for ( int i = 0; i < 5; i++ )
				{
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					DataOutputStream dos = new DataOutputStream( baos );
										
					dos.writeUTF( comNames[i] );
					dos.writeShort( comScores[i] );
					dos.flush();
					dos.close();
					
					byte[] b = baos.toByteArray();
					localStore.addRecord( b, 0, b.length );
				}
			}
		}
		catch( Exception err ) { }
		finally
		{
			if( localStore != null )
				try { localStore.closeRecordStore(); } catch( Exception err ) { } 										
		}
	
		// Load the saved game, if any
		
		try
		{
			// Opening without create throws when no save exists, and an empty store makes
			// nextRecordId throw. Both end in the catch.
			localStore = RecordStore.openRecordStore( "Bomber Hero", false );
			rs = localStore.enumerateRecords( null, null, true );						

			byte[] b = localStore.getRecord(rs.nextRecordId());
			ByteArrayInputStream bais = new ByteArrayInputStream(b);
			DataInputStream dis = new DataInputStream(bais);
			
			level = dis.readInt();
			lives = dis.readInt();
			score = dis.readInt();
			
			localStore.closeRecordStore();			
			// This is cleared only after all three ints have been read.
			gameOver = false;
		}
		// No saved game: the defaults stay
		catch( Exception err )
		{
			gameOver = true;
		}
	}
	
	public final boolean isGameOver()
	{
		if( lives <= 0 )
			gameOver = true;
		
		return gameOver;
	}
	
	public final void saveProgress(int nLevel, int nLives, int nScore)
	{	
		RecordStore localStore = null;
		RecordEnumeration rs = null;
		
		// Record ids start at 1, so 0 means no save record was found.
		int id = 0;

		// Look up the id of the existing save record, if any
		try
		{
			localStore = RecordStore.openRecordStore( "Bomber Hero", true );
			rs = localStore.enumerateRecords(null, null, true);
			id = rs.nextRecordId();
		}
		catch( Exception err ) { }
		
		// The in-memory fields are updated even if the store write below fails.
		level = nLevel;
		lives = nLives;
		score = nScore;
		gameOver = false;

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream( baos );
		
		try
		{
			// Delete the previous save record if there is one
			if( id != 0 )								
				localStore.deleteRecord( id );
			
			dos.writeInt( level );
			dos.writeInt( lives );
			dos.writeInt( score );
	
			byte[] b = baos.toByteArray();
			localStore.addRecord(b, 0, b.length);
						
			localStore.closeRecordStore();	
		}
		catch( Exception err ) { }
	}
	
	public final boolean isHighScore(int newScore)
	{		
		for ( int i = 0; i < comNames.length; i++ )
		{
			// The comparison is strict, so a tie with the lowest entry does not qualify.
			if( newScore > comScores[i] )
				return true;
		}
		
		return false;
	}
	
	public final void addScore(int newScore, String newName)
	{
		int length;
		RecordStore localStore = null;
		
		// Find the insertion position
		for ( int i = 0; i < comNames.length; i++ )
		{
			if( newScore > comScores[i] )
			{
				length = comNames.length;
				// The insertion point is the first entry strictly lower, so ties rank below
				// existing scores. The shift drops the last entry.
				int count = length - 1;
				
				// Shift the lower entries down
				while( count > i ) 
				{
					comNames[count] = comNames[count-1];
					comScores[count] = comScores[count-1];
					count--;
				}
				
				// Insert the new entry
				comNames[i] = newName;
				// The table keeps shorts, so a score above 32767 is kept as 32767.
				comScores[i] = (short) Math.min( newScore, Short.MAX_VALUE );
				
				try
				{
					// Write the whole table back to the record store
					localStore = RecordStore.openRecordStore( "Bomber Hero ScoreBoard", true );
					
					for ( int j = 0; j < length; j++ )
					{
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						DataOutputStream dos = new DataOutputStream( baos );
											
						dos.writeUTF( comNames[j] );
						dos.writeShort( comScores[j] );
						dos.flush();
						dos.close();
						
						byte[] b = baos.toByteArray();
						localStore.setRecord( j + 1, b, 0, b.length );
					}
				}
				catch( Exception err ) { }
				finally
				{
					if( localStore != null )
						try{ localStore.closeRecordStore(); } catch( Exception err ) { } 										
				}
				
				return;
			}
		}
	}
}
