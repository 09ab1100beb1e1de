/*
 * Builds a work queue of bucket numbers from HSBC.trade, then runs NetterWorker tasks that claim
 * buckets from it and write per-bucket totals to the nets collection. The queue and nets
 * collections are dropped first, so each run starts empty. The queue must be complete before the
 * workers start, because a worker stops at its first failed claim.
 */
import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientURI;

import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class NetterTest {

    static int numThreads = 1;
    MongoClient mongoClient=null;
    
    DB db;
	int threadNo;
	DBCollection coll;
	DBCollection netscol;
	DBCollection queue;

	void NetData(String connstr)
    {
		
        try {
        	System.out.println("Connecting to " + connstr);
			mongoClient = new MongoClient(new MongoClientURI(connstr));
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
        
		db=mongoClient.getDB("HSBC");
		coll=db.getCollection("trade");
		netscol=db.getCollection("nets");
		
		//compute all the buckets in the "trade" collection
		List<Integer> nets=coll.distinct("b");
		//put buckets  in queue
		System.out.println("Building a queue");
		queue=db.getCollection("netqueue");
		queue.drop();
		netscol.drop();
		// distinct returns each bucket number once, so every queue entry gets a unique _id and
		// starts with status 0, meaning unclaimed.
		for (Integer net : nets)
		{
			BasicDBObject d=new BasicDBObject();
			d.append("_id", net);
			d.append("status", 0);
			queue.insert(d);
		}
		System.out.println("Queue Built");

		ExecutorService testexec = Executors.newFixedThreadPool(numThreads);
		for (int i=0;i<numThreads;i++)
		{
			testexec.execute(new NetterWorker(mongoClient,i));
		}
		testexec.shutdown();
		try {
			testexec.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			System.out.println(e.getMessage());
		}
		
    }
}
