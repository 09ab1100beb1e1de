// Stand-in for a MongoDB server, which cannot be had here: serves mongo-java-server's in-memory
// backend on the MongoDB wire protocol. Everything it holds is lost when it stops.
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.Document;

import io.netty.channel.Channel;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

public class MongoStandIn extends MemoryBackend {

	/**
	 * Serves on localhost:27017, where DataGen and Netter connect, until the process is stopped.
	 */
	public static void main(String[] args) {
		new MongoServer(new MongoStandIn()).bind("localhost", 27017);
		System.out.println("MongoDB stand-in serving on localhost:27017");
	}

	// A real server answers drop of a missing collection with "ns not found", which the driver
	// ignores; the backend answers it with an error, so it is answered with ok here.
	@Override
	public CompletionStage<Document> handleCommandAsync(Channel channel, String database, String command, Document query) {
		if (command.equals("drop") && resolveDatabase(database).resolveCollection((String) query.get("drop"), false) == null) {
			return CompletableFuture.completedFuture(new Document("ok", 1.0));
		}
		return super.handleCommandAsync(channel, database, command, query);
	}
}
