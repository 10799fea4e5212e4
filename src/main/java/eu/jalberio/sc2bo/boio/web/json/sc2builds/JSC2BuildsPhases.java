package eu.jalberio.sc2bo.boio.web.json.sc2builds;

import java.util.ArrayList;
import java.util.List;

/** one phase of a SC2Builds build order (Gson)
 */
public class JSC2BuildsPhases {

	private List<JSC2BuildsProduction> steps = new ArrayList<JSC2BuildsProduction>();

	public List<JSC2BuildsProduction> getSteps() {return steps;}
}
