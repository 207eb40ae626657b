/*
 * Builds a small owner and child model on the in-memory host, commits three owners with two
 * children each, and reads every owner's children twice through bundles watched by a bean load
 * analyzer. The first pass reads them directly and the second preloads them first, timed by a
 * marker. The performance analyzer is enabled before anything runs, and it is fed the marker and
 * three web roundtrips before it reports.
 */
package com.elnovio.commons.example;

import com.elnovio.commons.entity.BeanLoadAnalyzer;
import com.elnovio.commons.performance.PerfAnalyzer;
import com.elnovio.commons.performance.PerfAnalyzerResults;
import com.elnovio.commons.performance.timing.datum.TimingMarkerDatum;
import com.elnovio.commons.performance.web.datum.WebClientInfo;
import com.elnovio.commons.performance.web.datum.WebClientRequest;
import com.elnovio.commons.performance.web.datum.WebClientResponse;
import com.elnovio.commons.performance.web.datum.WebRoundtripDatum;
import com.elnovio.commons.performance.web.datum.WebRoundtripRequestToResponse;
import com.elnovio.commons.performance.web.datum.WebServerResponse;
import com.elnovio.commons.preload.PreloaderBase;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.bundle.EntitySourceWrapper;
import com.elnovio.pl.system.entity.EntityType;

import entity.KeyableBean;

import gw.entity.IArrayPropertyInfo;
import gw.entity.ILinkPropertyInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the three parts of the library once each on the host stand-in: the bean load analyzer
 * finds an array loaded lazily for each owner, a preloader removes the problem, and the
 * performance analyzer reports a few web roundtrips and a timing marker.
 */
public class Example {
  private static final EntityType OWNER = new EntityType("Owner");
  private static final EntityType CHILD = new EntityType("Child");
  /**
   * CHILDREN is built on this link, so an owner's children are the CHILD beans whose Owner link
   * holds that owner's key.
   */
  private static final ILinkPropertyInfo CHILD_OWNER = CHILD.addLink("Owner");
  private static final IArrayPropertyInfo CHILDREN = OWNER.addArray("Children", CHILD_OWNER);
  /**
   * The same user agent string goes into the client info of every roundtrip.
   */
  private static final String BROWSER = "Mozilla/5.0 (X11; Linux x86_64; rv:115.0) Gecko/20100101 Firefox/115.0";

  /**
   * Preloads the children of the owners.
   */
  private static class OwnerPreloader extends PreloaderBase<KeyableBean> {
    OwnerPreloader(Iterable<KeyableBean> owners) {
      super(owners);
    }

    /**
     * The returned beans are dropped; the call is made only for what it loads before the loop in
     * readChildren reads CHILDREN.
     */
    void preload() {
      loadArray(CHILDREN);
    }
  }

  public static void main(String[] args) {
    PerfAnalyzer.enable();
    // With these arguments, three owners and six children are committed.
    List<KeyableBean> owners = commitOwners(3, 2);

    System.out.println("== Reading the children of each owner ==");
    readChildren(owners, false);

    System.out.println("== Preloading the children first ==");
    // The marker brackets only the preloaded pass, including its printout, and it is handed to the
    // analyzer only after end is called.
    TimingMarkerDatum marker = new TimingMarkerDatum("preloaded read");
    marker.start();
    readChildren(owners, true);
    marker.end();
    PerfAnalyzer.addTimingMarker(marker);

    System.out.println("== Performance results ==");
    // The first two roundtrips share a request id, page and action, with server times of 150 and
    // 1350; the third is on another page with 2500.
    addRoundtrip("r1", "Summary", "Save", 20, 150, 30);
    addRoundtrip("r1", "Summary", "Save", 40, 1350, 10);
    addRoundtrip("r2", "Search", "Find", 10, 2500, 90);
    PerfAnalyzerResults.reportResults();
  }

  /**
   * Creates every owner and child in one bundle, linking each child to its owner before the
   * commit. It returns the owners in creation order, still bound to that creation bundle.
   */
  private static List<KeyableBean> commitOwners(int owners, int childrenPerOwner) {
    EntityBundleImpl bundle = new EntityBundleImpl(new EntitySourceWrapper());
    List<KeyableBean> created = new ArrayList<>();
    for (int i = 0; i < owners; i++) {
      KeyableBean owner = bundle.newBean(OWNER);
      for (int j = 0; j < childrenPerOwner; j++) {
        bundle.newBean(CHILD).setLink(CHILD_OWNER, owner);
      }
      created.add(owner);
    }
    // Without the commit, the analyzer's bundles could not load these owners or their children
    // from the database.
    bundle.commit();
    return created;
  }

  private static void readChildren(List<KeyableBean> owners, boolean preload) {
    // Each pass gets a new analyzer and bundle, so the second pass does not start with beans the
    // first one loaded.
    BeanLoadAnalyzer analyzer = new BeanLoadAnalyzer();
    // The owners belong to the bundle that created them. Loading them into the analyzer's bundle
    // makes their array reads go through the watched bundle.
    Iterable<KeyableBean> watched = PreloaderBase.loadBeansIntoBundle(analyzer.newBundle(), owners);
    if (preload) {
      new OwnerPreloader(watched).preload();
    }
    // The loop iterates the watched copies, not the original owners, so that every read happens in
    // the analyzer's bundle.
    for (KeyableBean owner : watched) {
      owner.getArray(CHILDREN);
    }
    analyzer.printer().print();
  }

  private static void addRoundtrip(String requestId, String pageId, String action, int requestTime,
                                   int observedServerTime, int responseTime) {
    // The server response gets a value 30 below the observed server time, for example 150 gives
    // 120. responseTime fills both of the last two arguments.
    PerfAnalyzer.addWebRoundtripDatum(new WebRoundtripDatum(new WebClientInfo(BROWSER),
        new WebRoundtripRequestToResponse(new WebClientRequest(requestId, requestTime),
            new WebServerResponse(1, pageId, action, observedServerTime - 30, 2048),
            new WebClientResponse(observedServerTime, responseTime, responseTime))));
  }
}
