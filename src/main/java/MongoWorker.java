/*
 * Inserts synthetic trade documents into HSBC.trade in unordered bulk batches, each holding a
 * random bucket number and a 1000 by 136 grid of doubles.
 */
import com.mongodb.BasicDBObject;
import com.mongodb.BulkWriteOperation;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.MongoClient;

import java.util.Random;

public class MongoWorker implements Runnable {

	MongoClient mongoClient;
	DB db;
	int threadNo;
	DBCollection coll;
	BulkWriteOperation bulkWriter;

	Random rng;


	int NUMBUCKETS=50000;
	int NUMDOCS=576000;
	int numthreads;

	
	
	
	
	public MongoWorker(MongoClient c,int threadno,int numThreads) {
		mongoClient=c;
		db=mongoClient.getDB("HSBC");
		coll=db.getCollection("trade");
		// The first worker empties the trade collection, before any worker inserts.
		if (threadno==0) {coll.drop();}
		bulkWriter=coll.initializeUnorderedBulkOperation();
		rng=new Random();
		threadNo=threadno;
		numthreads=numThreads;
	}
	
	@Override
	public void run()
	{
		//insert some docs
		for (int x=1;x<=NUMDOCS/numthreads;x++)
		{
			// Integer division gives each worker 576000/32 = 18000 documents, and any remainder
			// left by a thread count that does not divide evenly is not inserted.
			BasicDBObject obj=new BasicDBObject();
			Integer bucketID=rng.nextInt(NUMBUCKETS);
			obj.append("b", bucketID);
			Double[][] dArray=new Double[1000][136];
			for (int t=0;t<1000;t++)
			{
				for (int d=0;d<136;d++)
				{
					// Each cell encodes row, column and document index; for example t=2, d=5 and
					// x=3 give 2.005003.
					dArray[t][d]=t+d/1000.0+x/1000000.0;
				}
			}
			obj.append("d", dArray);
			bulkWriter.insert(obj);
			
			
			// Flushes every 8 documents, since each one holds 136000 doubles, and after the last.
			if (x%8==0 || x==NUMDOCS/numthreads)
			{
				// Prints an estimated total across all workers; for example x=8 prints 256.
				if (threadNo==0) {System.out.println(x*numthreads);}
				bulkWriter.execute();
				// A new builder is needed because a bulk operation that has been executed cannot
				// be run again.
				bulkWriter=coll.initializeUnorderedBulkOperation();

			}
			
		
		}
		
	}



}
