/**
 * Entry point that generates trade data on a local MongoDB server.
 */
public class DataGen {

	public static void main(String[] args) {
		DataGenerator dgen = new DataGenerator();
		dgen.GenerateData("mongodb://localhost:27017");

	}

}
