/**
 * Entry point that nets trade buckets on a local MongoDB server.
 */
public class Netter {

	public static void main(String[] args) {
		NetterTest netr = new NetterTest();
        netr.NetData("mongodb://localhost:27017");

	}

}
