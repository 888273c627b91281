/*
 * Turns a table of two-letter edge names and costs into a five-node graph, routes from A to E with
 * a cost function that reads the same table, and prints the route's nodes and then its summed
 * cost. With these costs the path through B costs 1 + 1 + 1 = 3 and the one through C costs 2 + 1
 * + 1 = 4, so the expected output is A B D E and 3.0.
 */
import com.luciad.network.algorithm.routing.TLcdShortestRouteAlgorithm;
import com.luciad.network.function.ALcdSimpleEdgeValueFunction;
import com.luciad.network.graph.ILcdGraph;
import com.luciad.network.graph.TLcdGraph;
import com.luciad.network.graph.TLcdTraversalDirection;
import com.luciad.network.graph.route.ILcdRoute;
import com.luciad.network.graph.route.TLcdRoute;
import com.luciad.network.graph.route.TLcdRouteUtil;

import java.util.Map;

/**
 * Builds a small graph, finds the shortest route from A to E and prints its nodes and value.
 * Run after the build: java -cp target/classes examples/ShortestRouteExample.java
 */
public class ShortestRouteExample {

  public static void main(String[] aArgs) {
    TLcdGraph<String, String> graph = new TLcdGraph<String, String>();
    for (String node : new String[]{"A", "B", "C", "D", "E"}) {
      graph.addNode(node, 2);
    }
    Map<String, Double> costs = Map.of("ab", 1.0, "ac", 2.0, "bd", 1.0, "cd", 1.0, "de", 1.0);
    for (String edge : costs.keySet()) {
      // Each key names its end nodes, so "bd" runs from B to D; keys must stay two single letters
      // that match the nodes added above.
      graph.addEdge(edge, edge.substring(0, 1).toUpperCase(), edge.substring(1).toUpperCase(), 2);
    }
    ALcdSimpleEdgeValueFunction<String, String> cost = new ALcdSimpleEdgeValueFunction<String, String>() {
      public double computeEdgeValue(ILcdGraph<String, String> aGraph, String aEdge, TLcdTraversalDirection aDirection) {
        // Every graph edge comes from costs, so this lookup finds a value for each edge.
        return costs.get(aEdge);
      }
    };

    ILcdRoute<String, String> route = new TLcdShortestRouteAlgorithm().getShortestRoute(
        graph, new TLcdRoute<String, String>(graph, "A"), new TLcdRoute<String, String>(graph, "E"), cost, null);

    StringBuilder nodes = new StringBuilder();
    for (int i = 0; i < route.getNodeCount(); i++) {
      // The space goes before every node except the first.
      nodes.append(i == 0 ? "" : " ").append(route.getNode(i));
    }
    System.out.println(nodes);
    System.out.println(TLcdRouteUtil.computeValue(route, graph, null, cost));
  }
}
