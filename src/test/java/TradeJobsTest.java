/*
 * Runs trade generation (MongoWorker) and netting (NetterTest.NetData) against an in-memory
 * MongoDB server, then checks what each leaves in the database. Each test gets a new server on its
 * own port and a client on one database, and both are closed after the test, so no data carries
 * over between tests. The generation test checks that an existing trade is gone and that the
 * worker's documents have an in-range bucket b and a 1000 by 136 matrix d. The netting tests seed
 * trades, run NetData over a connection URI, then read back the nets and netqueue collections.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.MongoClient;

import de.bwaldvogel.mongo.MongoServer;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TradeJobsTest {

	MongoServer server;
	int port;
	MongoClient mongoClient;
	DB db;

	@Before
	public void startServer() throws Exception {
		server = new MongoServer(new MongoStandIn());
		// bind() picks the port, so the port is read back for the client and for the URI that
		// NetData is given.
		port = server.bind().getPort();
		mongoClient = new MongoClient("localhost", port);
		db = mongoClient.getDB("HSBC");
	}

	@After
	public void stopServer() {
		mongoClient.close();
		server.shutdownNow();
	}

	@Test
	public void generatingReplacesTradeWithTheWorkersShare() {
		DBCollection trade = db.getCollection("trade");
		// This document must be gone after the run, so the count of 17 includes only the worker's
		// own documents.
		trade.insert(new BasicDBObject("_id", "stale").append("b", -1));
		MongoWorker worker = new MongoWorker(mongoClient, 0, DataGenerator.numThreads);
		// A share of 17 writes x = 1..17, two batches of 8 and a last one of 1.
		worker.NUMDOCS = 17 * DataGenerator.numThreads;
		worker.run();
		// DataGenerator builds each later worker after starting the earlier ones.
		new MongoWorker(mongoClient, 1, DataGenerator.numThreads);

		assertEquals(17, trade.count());
		assertNull(trade.findOne("stale"));
		Set<Double> cells = new HashSet<Double>();
		// Only the ids are fetched here, and each full document is then loaded by its id.
		for (DBObject id : trade.find(new BasicDBObject(), new BasicDBObject("_id", 1)).toArray()) {
			DBObject obj = trade.findOne(id);
			int b = (Integer) obj.get("b");
			assertTrue(b >= 0 && b < worker.NUMBUCKETS);
			BasicDBList d = (BasicDBList) obj.get("d");
			assertEquals(1000, d.size());
			assertEquals(136, ((BasicDBList) d.get(999)).size());
			cells.add((Double) ((BasicDBList) d.get(2)).get(5));
		}
		Set<Double> expected = new HashSet<Double>();
		for (int x = 1; x <= 17; x++) {
			// Cell d[2][5] of document x should hold 2 + 0.005 + x/1e6, so x = 3 gives 2.005003.
			expected.add(2 + 5 / 1000.0 + x / 1000000.0);
		}
		assertEquals(expected, cells);
	}

	@Test
	public void nettingWritesEachBucketsSumOnce() {
		DBCollection trade = db.getCollection("trade");
		// Bucket 7's two ragged matrices add cell by cell, so row 0 is {1.5, 2.25, 3.0} and row 1
		// is {5.0, 5.0, 6.0}.
		trade.insert(new BasicDBObject("b", 7).append("d", new Double[][] {{1.0, 2.0, 3.0}, {4.0, 5.0, 6.0}}));
		trade.insert(new BasicDBObject("b", 7).append("d", new Double[][] {{0.5, 0.25}, {1.0}}));
		trade.insert(new BasicDBObject("b", 9).append("d", new Double[][] {{2.5}}));
		// This extra net must be gone afterwards, so that exactly two nets remain.
		db.getCollection("nets").insert(new BasicDBObject("_id", 42));

		new NetterTest().NetData("mongodb://localhost:" + port);

		DBCollection nets = db.getCollection("nets");
		assertEquals(2, nets.count());
		assertSum(new double[][] {{1.5, 2.25, 3.0}, {5.0, 5.0, 6.0}}, nets.findOne(7));
		assertSum(new double[][] {{2.5}}, nets.findOne(9));
		DBCollection queue = db.getCollection("netqueue");
		assertEquals(2, queue.count());
		assertEquals(2, queue.count(new BasicDBObject("status", 1)));
	}

	@Test
	public void nettingWithNoTradesWritesNoNets() {
		new NetterTest().NetData("mongodb://localhost:" + port);

		assertEquals(0, db.getCollection("nets").count());
	}

	// The net is 1000 by 136: the expected sums at its top left, zeros elsewhere.
	static void assertSum(double[][] expected, DBObject net) {
		BasicDBList d = (BasicDBList) net.get("d");
		assertEquals(1000, d.size());
		for (int t = 0; t < 1000; t++) {
			BasicDBList row = (BasicDBList) d.get(t);
			assertEquals(136, row.size());
			for (int c = 0; c < 136; c++) {
				// Cells past the ragged expected rows must be zero, and the delta of 0 makes every
				// comparison exact.
				double want = t < expected.length && c < expected[t].length ? expected[t][c] : 0;
				assertEquals(want, (Double) row.get(c), 0);
			}
		}
	}
}
