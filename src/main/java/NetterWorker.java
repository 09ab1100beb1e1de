/*
 * Repeatedly claims one unclaimed bucket from netqueue, adds up the grids of every trade in that
 * bucket cell by cell, and stores the total in nets under the bucket number.
 */
import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.BulkWriteOperation;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.MongoClient;

import java.util.Random;

public class NetterWorker implements Runnable {

	MongoClient mongoClient;
	DB db;
	int threadNo;
	DBCollection coll;
	DBCollection queue; 
	DBCollection nets; 	
	BulkWriteOperation bulkWriter;

	Random rng;


	int NUMBUCKETS=500;
	int NUMDOCS=5000;
	
	
	
	
	public NetterWorker(MongoClient c,int threadno) {
		mongoClient=c;
		db=mongoClient.getDB("HSBC");
		coll=db.getCollection("trade");
		queue=db.getCollection("netqueue");
		nets=db.getCollection("nets");
		bulkWriter=coll.initializeUnorderedBulkOperation();
		rng=new Random();
		threadNo=threadno;
	}
	
	@Override
	public void run()
	{
		//while there are items in the queue
		while (true)
		{
			//take item from queue
			BasicDBObject claimed=(BasicDBObject) queue.findAndModify(new BasicDBObject("status",0), new BasicDBObject("$set",new BasicDBObject("status",1)));
			// findAndModify matches status 0 and sets it to 1 in one atomic step, so concurrent
			// workers never claim the same bucket. A null result means no buckets are left, and
			// the worker ends.
			if (claimed==null) {return;}
			int id=claimed.getInt("_id");
			//compute netting for particular bucket
			//aggregate each item in turn
			Double[][] dArray=new Double[1000][136];
			for (int x=0;x<1000;x++)
			{
				for (int y=0;y<136;y++)
				{
					// The cells start at zero because the loop below adds into each one.
					dArray[x][y]=new Double(0);
				}
			}
			
			DBCursor trades=coll.find(new BasicDBObject("b",id));
			while (trades.hasNext())
			{
				BasicDBObject trade=(BasicDBObject)trades.next();
				BasicDBList outer = (BasicDBList)trade.get("d");
				for (int t=0;t<outer.size();t++)
				{
					BasicDBList inner=(BasicDBList)outer.get(t);
					for (int d=0;d<inner.size();d++)
					{
						// Each trade grid must fit within 1000 by 136, as MongoWorker writes it;
						// for example, trades with x=1 and x=2 sum cell [0][0] to 0.000003.
						dArray[t][d]=dArray[t][d]+(Double)inner.get(d);
					}
				}
			}
			//write result to nets table
			BasicDBObject netObj=new BasicDBObject("_id",id);
			netObj.append("d",dArray);
			nets.insert(netObj);
			

		}

	}



}
