/*
 * Connects to MongoDB once and runs numThreads MongoWorker tasks on a fixed thread pool, all
 * sharing that one client, then blocks until every task has ended.
 */
import com.mongodb.MongoClient;
import com.mongodb.MongoClientURI;

import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class DataGenerator {

	static int numThreads = 32;
	MongoClient mongoClient=null;
    
    void GenerateData(String connstr)
    {
        try {
        	System.out.println("Connecting to " + connstr);
			mongoClient = new MongoClient(new MongoClientURI(connstr));
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
        
		// Each worker is constructed on this thread before it is queued, so worker 0 drops the
		// collection before any worker starts inserting.
		ExecutorService testexec = Executors.newFixedThreadPool(numThreads);
		for (int i=0;i<numThreads;i++)
		{
			testexec.execute(new MongoWorker(mongoClient,i,numThreads));
		}
		testexec.shutdown();
		try {
			testexec.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			System.out.println(e.getMessage());
		}
		
    }

}
