/*
 * Tests XMLGroupMaker, which splits a list of XML message strings into groups and also merges and
 * diffs XML requests through two static methods. testGroup grows one list a message at a time and
 * calls group again on the whole list after each change, checking the group count and each group's
 * size with contiguous-only grouping switched off and on. testGenerationForPVA runs the final list
 * from testGroup again with setUserOperationNames(true), then tries two more sets of sample
 * messages. The merge tests pass string arrays to mergeRequests, serialize the returned DOM with
 * XMLUtil and check it with diffRequests. The file-based tests read captured MQ and HTTP traffic
 * through the base class and the parser utilities, and the sample messages are instance arrays at
 * the end that several tests share.
 */
package webtool.diff;

import com.ellelia.net.HTTPMessagePair;
import com.ellelia.net.HTTPParserUtil;
import com.ellelia.net.mq.MQMessagePair;
import com.ellelia.net.mq.MQParserUtil;
import com.ellelia.test.TestCase;
import com.ellelia.xml.XMLUtil;
import com.ellelia.xml.convert.ConversionMessage;
import com.ellelia.xml.convert.DataModelManager;
import com.ellelia.xml.convert.XmlConversionStrategy;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.w3c.dom.Document;

/**
 * Each grouping test builds its own XMLGroupMaker, so a setting changed with setContiguousOnly or
 * setUserOperationNames in one test does not carry over to another.
 */
public class XMLGroupMakerTest extends TestCase
{
  /**
   * The test name goes unchanged to the TestCase base class, and no other setup happens here.
   */
  public XMLGroupMakerTest(String name)
  {
      super(name);
  }

  /**
   * Each block below calls group on the full list so far rather than on the new message alone, so
   * every assertion checks a fresh result for the whole list. In every case the asserted group
   * order matches the order in which each kind of message first appears in the list.
   */
  public void testGroup()
  {
      // The extractor wraps each raw string in a ConversionMessage with the two other constructor
      // arguments null and gives the group maker no data model manager, so each message supplies
      // only its own text. The same anonymous extractor is repeated in testGenerationForPVA.
      XMLGroupMaker<String> groupMaker =
          new XMLGroupMaker<String>(new IMessageExtractor<String>()
          {
              // Called with one list element at a time; it builds a new ConversionMessage on every
              // call and caches nothing.
              public ConversionMessage getMessage(String t)
              {
                  ConversionMessage mes = new ConversionMessage(t, null, null);
                  return mes;
              }

              // The manager passed in is ignored, and getModelManager below returns null whatever
              // was set.
              public void setDataModelManager(XmlConversionStrategy manager){}
              public DataModelManager getModelManager()
              {
                  return null;
              }
          }, false);

      // This one LinkedList is changed in place for the rest of the test, through appends and one
      // removal, and then grouped again after each change.
      List<String> messages = new LinkedList<String>();
      List<XMLGroupMaker<String>.Group> groups = groupMaker.group(messages);

      // validate empty groups
      assertNotNull(groups);
      // An empty input still gives exactly one group, and that group's message list is empty but
      // not null, so callers can index groups.get(0) without a size check.
      assertEquals(1, groups.size());
      assertNotNull(groups.get(0));
      assertNotNull(groups.get(0).getMessages());
      assertEquals(0, groups.get(0).getMessages().size());
      // add[0], add[1] and add[2] all have an add element with x and y children and differ only in
      // their numbers. Each one joins the single group, so its size goes to 1, then 2, then 3.
      messages.add(add[0]);
      groups = groupMaker.group(messages);
      assertNotNull(groups);
      assertEquals(1, groups.size());
      assertNotNull(groups.get(0));
      assertNotNull(groups.get(0).getMessages());
      assertEquals(1, groups.get(0).getMessages().size());
      messages.add(add[1]);
      groups = groupMaker.group(messages);
      assertNotNull(groups);
      assertEquals(1, groups.size());
      assertNotNull(groups.get(0));
      assertNotNull(groups.get(0).getMessages());
      assertEquals(2, groups.get(0).getMessages().size());
      messages.add(add[2]);
      groups = groupMaker.group(messages);
      assertNotNull(groups);
      assertEquals(1, groups.size());
      assertNotNull(groups.get(0));
      assertNotNull(groups.get(0).getMessages());
      assertEquals(3, groups.get(0).getMessages().size());
      // add[4] has an extra z child beside x and y. It starts a second group instead of joining
      // the first, which gives sizes 3 and 1.
      messages.add(add[4]);
      groups = groupMaker.group(messages);
      assertNotNull(groups);
      assertEquals(2, groups.size());
      assertNotNull(groups.get(0));
      assertNotNull(groups.get(0).getMessages());
      assertEquals(3, groups.get(0).getMessages().size());
      assertNotNull(groups.get(1).getMessages());
      assertEquals(1, groups.get(1).getMessages().size());
      // add[3] has the same x and y shape as the first three but different values (100.0 and
      // 200.0). With contiguous-only grouping off it joins group 0 even though add[4] lies between
      // them, so the sizes become 4 and 1.
      messages.add(add[3]);
      groups = groupMaker.group(messages);
      assertNotNull(groups);
      assertEquals(2, groups.size());
      assertNotNull(groups.get(0));
      assertNotNull(groups.get(0).getMessages());
      assertEquals(4, groups.get(0).getMessages().size());
      assertNotNull(groups.get(1).getMessages());
      assertEquals(1, groups.get(1).getMessages().size());
      // The instance keeps this setting for every later group call until it is changed. On the
      // same five messages it splits the list into runs: add[0] to add[2] stay together (3),
      // add[4] stands alone (1), and add[3], which is no longer next to a matching message, forms
      // a third group (1).
      groupMaker.setContiguousOnly(true);
      groups = groupMaker.group(messages);
      assertNotNull(groups);
      assertEquals(3, groups.size());
      assertNotNull(groups.get(0));
      assertNotNull(groups.get(0).getMessages());
      assertEquals(3, groups.get(0).getMessages().size());
      assertNotNull(groups.get(1).getMessages());
      assertEquals(1, groups.get(1).getMessages().size());
      assertNotNull(groups.get(2).getMessages());
      assertEquals(1, groups.get(2).getMessages().size());
      // multiply[0] has a body element that matches no add message, so it opens a fourth group of
      // one.
      messages.add(multiply[0]);
      groups = groupMaker.group(messages);
      assertNotNull(groups);
      assertEquals(4, groups.size());
      assertNotNull(groups.get(0));
      assertNotNull(groups.get(0).getMessages());
      assertEquals(3, groups.get(0).getMessages().size());
      assertNotNull(groups.get(1).getMessages());
      assertEquals(1, groups.get(1).getMessages().size());
      assertNotNull(groups.get(2).getMessages());
      assertEquals(1, groups.get(2).getMessages().size());
      assertNotNull(groups.get(3).getMessages());
      assertEquals(1, groups.get(3).getMessages().size());
      // Neighbouring multiply messages share a group, so the last group grows to 2 here and to 3
      // with multiply[2] below.
      messages.add(multiply[1]);
      groups = groupMaker.group(messages);
      assertNotNull(groups);
      assertEquals(4, groups.size());
      assertNotNull(groups.get(0));
      assertNotNull(groups.get(0).getMessages());
      assertEquals(3, groups.get(0).getMessages().size());
      assertNotNull(groups.get(1).getMessages());
      assertEquals(1, groups.get(1).getMessages().size());
      assertNotNull(groups.get(2).getMessages());
      assertEquals(1, groups.get(2).getMessages().size());
      assertNotNull(groups.get(3).getMessages());
      assertEquals(2, groups.get(3).getMessages().size());
      messages.add(multiply[2]);
      groups = groupMaker.group(messages);
      assertNotNull(groups);
      assertEquals(4, groups.size());
      assertNotNull(groups.get(0));
      assertNotNull(groups.get(0).getMessages());
      assertEquals(3, groups.get(0).getMessages().size());
      assertNotNull(groups.get(1).getMessages());
      assertEquals(1, groups.get(1).getMessages().size());
      assertNotNull(groups.get(2).getMessages());
      assertEquals(1, groups.get(2).getMessages().size());
      assertNotNull(groups.get(3).getMessages());
      assertEquals(3, groups.get(3).getMessages().size());
      // Adding add[0] a second time after the multiplies gives a fifth group of one. Under
      // contiguous-only grouping the earlier add run is not next to it, and the repeated string
      // counts as a new message rather than being dropped.
      messages.add(add[0]);
      groups = groupMaker.group(messages);
      assertNotNull(groups);
      assertEquals(5, groups.size());
      assertNotNull(groups.get(0));
      assertNotNull(groups.get(0).getMessages());
      assertEquals(3, groups.get(0).getMessages().size());
      assertNotNull(groups.get(1).getMessages());
      assertEquals(1, groups.get(1).getMessages().size());
      assertNotNull(groups.get(2).getMessages());
      assertEquals(1, groups.get(2).getMessages().size());
      assertNotNull(groups.get(3).getMessages());
      assertEquals(3, groups.get(3).getMessages().size());
      assertNotNull(groups.get(4).getMessages());
      assertEquals(1, groups.get(4).getMessages().size());

      // merge all add's and all multiply's
      groupMaker.setContiguousOnly(false);
      // The list is now add[0], add[1], add[2], add[4], add[3], three multiplies, add[0]. Without
      // the contiguity rule the groups are the five x/y adds, the lone add[4] and the three
      // multiplies, with sizes 5, 1 and 3.
      groups = groupMaker.group(messages);
      assertNotNull(groups);
      assertEquals(3, groups.size());
      assertNotNull(groups.get(0));
      assertNotNull(groups.get(0).getMessages());
      assertEquals(5, groups.get(0).getMessages().size());
      assertNotNull(groups.get(1).getMessages());
      assertEquals(1, groups.get(1).getMessages().size());
      assertNotNull(groups.get(2).getMessages());
      assertEquals(3, groups.get(2).getMessages().size());
      // Replacing the final add[0] with add[4] moves one message from the first group to the
      // second, so the sizes go from 5, 1, 3 to 4, 2, 3.
      messages.remove(messages.size()-1);
      messages.add(add[4]);
      groups = groupMaker.group(messages);
      assertNotNull(groups);
      assertEquals(3, groups.size());
      assertNotNull(groups.get(0));
      assertNotNull(groups.get(0).getMessages());
      assertEquals(4, groups.get(0).getMessages().size());
      assertNotNull(groups.get(1).getMessages());
      assertEquals(2, groups.get(1).getMessages().size());
      assertNotNull(groups.get(2).getMessages());
      assertEquals(3, groups.get(2).getMessages().size());
      // With contiguous-only grouping back on, the list splits into runs of 3, 1, 1, 3 and 1. The
      // last run is the trailing add[4], which is kept apart from the earlier add[4] because the
      // multiplies sit between them.
      groupMaker.setContiguousOnly(true);
      groups = groupMaker.group(messages);
      assertNotNull(groups);
      assertEquals(5, groups.size());
      assertNotNull(groups.get(0));
      assertNotNull(groups.get(0).getMessages());
      assertEquals(3, groups.get(0).getMessages().size());
      assertNotNull(groups.get(1).getMessages());
      assertEquals(1, groups.get(1).getMessages().size());
      assertNotNull(groups.get(2).getMessages());
      assertEquals(1, groups.get(2).getMessages().size());
      assertNotNull(groups.get(3).getMessages());
      assertEquals(3, groups.get(3).getMessages().size());
      assertNotNull(groups.get(4).getMessages());
      assertEquals(1, groups.get(4).getMessages().size());
  }

  /**
   * Uses the nine-message list that testGroup ends with: add[0], add[1], add[2], add[4], add[3],
   * three multiplies, add[4]. testGroup got sizes 4, 2 and 3 for that list, but with
   * setUserOperationNames(true) the two add[4] messages join the other adds, and the result is 6
   * and 3.
   */
  public void testGenerationForPVA() throws Exception
  {
      // This extractor is the same as the one in testGroup: plain wrapping, with no data model
      // manager.
      XMLGroupMaker<String> groupMaker =
          new XMLGroupMaker<String>(new IMessageExtractor<String>()
          {
              public ConversionMessage getMessage(String t)
              {
                  ConversionMessage mes = new ConversionMessage(t, null, null);
                  return mes;
              }

              public void setDataModelManager(XmlConversionStrategy manager){}
              public DataModelManager getModelManager()
              {
                  return null;
              }
          }, false);

      List<String> messages = new LinkedList<String>();
      messages.add(add[0]);
      messages.add(add[1]);
      messages.add(add[2]);
      messages.add(add[4]);
      messages.add(add[3]);
      messages.add(multiply[0]);
      messages.add(multiply[1]);
      messages.add(multiply[2]);
      messages.add(add[4]);
      // Contiguous-only grouping stays off and the operation-name setting stays on for every group
      // call in this method, including the plain and books lists below.
      groupMaker.setContiguousOnly(false);
      groupMaker.setUserOperationNames(true);
      // The groups are all six add messages, z-bearing ones included, followed by the three
      // multiplies.
      List<XMLGroupMaker<String>.Group> groups = groupMaker.group(messages);
      assertNotNull(groups);
      assertEquals(2, groups.size());
      assertNotNull(groups.get(0));
      assertNotNull(groups.get(0).getMessages());
      assertEquals(6, groups.get(0).getMessages().size());
      assertNotNull(groups.get(1).getMessages());
      assertEquals(3, groups.get(1).getMessages().size());

      // The same group maker, with both settings unchanged, is reused for a different set of
      // documents.
      messages.clear();
      // plain[1] repeats the child element that plain[0] has only once, yet the two still form one
      // group. A child repeated under the same parent therefore does not start a new group here.
      messages.add(plain[0]);
      messages.add(plain[1]);
      groups = groupMaker.group(messages);
      assertNotNull(groups);
      assertEquals(1, groups.size());

      // plain[2] has the same child content as plain[0] but a person root instead of root, and it
      // ends up in a second group.
      messages.add(plain[2]);
      groups = groupMaker.group(messages);
      assertNotNull(groups);
      assertEquals(2, groups.size());

      // A new list is created here instead of clearing the old one. It holds the four
      // getItemByTitle requests with nine, four, one and zero Book elements, and all of them are
      // expected in one group, including the one whose operation element has no children.
      messages = new LinkedList<String>();
      for(String s : books) messages.add(s);
      groups = groupMaker.group(messages);
      assertNotNull(groups);
      assertEquals(1, groups.size());
  }

  /**
   * Merges diff[0] with two copies of diff[1] and checks the result against diff[2]. The expected
   * document keeps the root top attribute that only diff[1] has and the count attributes that only
   * diff[0] has. It also keeps the detroit city added under the box item and the car item, each
   * only once, even though diff[1] is merged twice.
   */
  public void testMergeRequests() throws Exception
  {
      // Order matters for the trace above: diff[0] is first, and the duplicate diff[1] checks that
      // merging the same structure again adds no second copy of its elements.
      String[] messages = new String[]
      {
          diff[0], diff[1], diff[1],
      };

      // mergeRequests is static and returns a DOM Document. It is serialized so it can go to
      // diffRequests, which takes strings.
      Document dom = XMLGroupMaker.mergeRequests(messages);
      String mergedString = XMLUtil.serialize(dom);

      // The expected XML is the first argument and the merged string the second. diff[2] is
      // indented differently from the inputs, so this assertion holds only if diffRequests does
      // not report whitespace-only differences.
      List<XMLDifference> results = XMLGroupMaker.diffRequests(diff[2], mergedString);

      // The list of differences is added to the failure text, so a failing run shows what
      // diffRequests reported.
      String message = "Merged message didn't match expected xml."
          + results;
      // A null result counts as a match in the same way as an empty list.
      assertTrue(message, results == null || results.isEmpty());
  }

  /**
   * Merges the two large product-availability responses and expects diffRequests to report nothing
   * between the first of them and the merged document. The second response has content the first
   * lacks, such as ETADateTime elements under several Facility entries.
   */
  public void testMergeLargeRequests() throws Exception
  {
      // The field array is passed directly and not copied, so mergeRequests receives the same
      // array object.
      String[] requests = large;

      Document retval = XMLGroupMaker.mergeRequests( requests );
      // Only a non-null Document is checked here; its content is checked through the diff below.
      assertTrue(retval != null);

      // requests[0] is the expected side. isEmpty is called with no null check, so unlike
      // testMergeRequests a null result ends the test with a NullPointerException rather than
      // passing.
      List<XMLDifference> diffs = XMLGroupMaker.diffRequests(requests[0], XMLUtil.serialize(retval));
      assertTrue(diffs.isEmpty());
  }

  // merging the requests of the MQ traffic file must finish within the time limit
  public void testMergeMQTrafficFile() throws Exception
  {
      // getFile comes from the TestCase base class. The existence check turns a missing resource
      // into a plain assertion failure instead of an error inside the parser.
      File file = getFile("mqtraffic.xml");
      assertTrue(file.exists());
      // The file is parsed as UTF-8 into request and response pairs, and exactly seven are
      // expected.
      List<MQMessagePair> pairs = MQParserUtil.parse(file, "UTF-8");
      assertEquals(7, pairs.size());
      // The list is declared final so the anonymous Callable below can read it.
      final List<String> messages = new LinkedList<String>();
      // Only the request payload of each pair is kept, as a string, in file order; the responses
      // are not used.
      for(MQMessagePair each : pairs)
      {
          String request = each.getRequest().getPayload().getString();
          messages.add(request);
      }

      // The merge runs on its own single worker thread so the test thread can wait for it with a
      // time limit.
      ExecutorService service = Executors.newSingleThreadExecutor();
      // The Callable returns nothing useful. Any exception thrown by mergeRequests comes out of
      // future.get wrapped in an ExecutionException, which fails the test.
      Callable<Void> runner = new Callable<Void>()
      {
          public Void call() throws Exception
          {
              // toArray with an array of the right size gives a String[] of the seven requests, in
              // the order they were read.
              XMLGroupMaker.mergeRequests( messages.toArray(new String[messages.size()]));
              return null;
          }
      };
      // Submitting returns at once. The wait of up to ten seconds comes later, through future.get,
      // which throws TimeoutException if the merge is still running.
      Future<Void> future = service.submit(runner);
      // Calling shutdown right after submit lets the queued merge run to the end but accepts no
      // more tasks, so the worker thread ends when the merge does. It does not interrupt a merge
      // that is still running after the wait gives up.
      service.shutdown();

      // if the timeout expired, we will catch Timeout exception
      future.get(10, TimeUnit.SECONDS);
  }

  /**
   * Diffs every pair of the five HTTP requests read from traffic.txt. It checks only that
   * diffRequests returns a list rather than null, not what the list contains.
   */
  public void testDiffRequests() throws Exception
  {
      File file = getFile("traffic.txt");
      assertTrue(file.exists());
      // HTTPParserUtil splits the captured traffic, read as UTF-8, into request and response
      // pairs, and five are expected.
      List<HTTPMessagePair> pairs = HTTPParserUtil.parse(file, "UTF-8");
      assertEquals(5, pairs.size());
      final List<String> messages = new LinkedList<String>();
      for(HTTPMessagePair each : pairs)
      {
          // As in the MQ test, only the request payload of each pair is collected, as a string.
          String request = each.getRequest().getPayload().getString();
          messages.add(request);
      }

      // index1 stops one before the end and index2 always starts after index1, so each unordered
      // pair is compared once and no message is compared with itself. Five messages give 4 + 3 + 2
      // + 1 = 10 calls.
      for (int index1 = 0; index1 < messages.size() - 1; index1++)
      {
          for (int index2 = index1 + 1; index2 < messages.size(); index2++)
          {
              // The earlier message is always the first argument, so the reverse order of each
              // pair is never tried.
              List<XMLDifference> diff = XMLGroupMaker.diffRequests(messages.get(index1), messages.get(index2));

              assertNotNull(diff);
          }
      }
  }

  // ----------------------------------------------------- test resources

  private String[] add =
  {
      "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
      "<SOAP-ENV:Envelope\n" +
      " xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"\n" +
      " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"\n" +
      "   xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n" +
      " <SOAP-ENV:Body>\n" +
      "  <add xmlns=\"http://calc.example/wsdl/calculator/\">\n" +
      "   <x>1.0</x>\n" +
      "   <y>1.0</y>\n" +
      "  </add>\n" +
      " </SOAP-ENV:Body>\n" +
      "</SOAP-ENV:Envelope>\n"
      ,
      "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
      "<SOAP-ENV:Envelope\n" +
      " xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"\n" +
      " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"\n" +
      "   xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n" +
      " <SOAP-ENV:Body>\n" +
      "  <add xmlns=\"http://calc.example/wsdl/calculator/\">\n" +
      "   <x>2.0</x>\n" +
      "   <y>2.0</y>\n" +
      "  </add>\n" +
      " </SOAP-ENV:Body>\n" +
      "</SOAP-ENV:Envelope>\n"
      ,
      "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
      "<SOAP-ENV:Envelope\n" +
      " xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"\n" +
      " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"\n" +
      "   xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n" +
      " <SOAP-ENV:Body>\n" +
      "  <add xmlns=\"http://calc.example/wsdl/calculator/\">\n" +
      "   <x>3.0</x>\n" +
      "   <y>3.0</y>\n" +
      "  </add>\n" +
      " </SOAP-ENV:Body>\n" +
      "</SOAP-ENV:Envelope>\n"
      ,
      "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
      "<SOAP-ENV:Envelope\n" +
      " xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"\n" +
      " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"\n" +
      "   xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n" +
      " <SOAP-ENV:Body>\n" +
      "  <add xmlns=\"http://calc.example/wsdl/calculator/\">\n" +
      "   <x>100.0</x>\n" +
      "   <y>200.0</y>\n" +
      "  </add>\n" +
      " </SOAP-ENV:Body>\n" +
      "</SOAP-ENV:Envelope>\n"
      ,
      "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
      "<SOAP-ENV:Envelope\n" +
      " xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"\n" +
      " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"\n" +
      "   xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n" +
      " <SOAP-ENV:Body>\n" +
      "  <add xmlns=\"http://calc.example/wsdl/calculator/\">\n" +
      "   <x>100.0</x>\n" +
      "   <y>200.0</y>\n" +
      "   <z>300.0</z>\n" +
      "  </add>\n" +
      " </SOAP-ENV:Body>\n" +
      "</SOAP-ENV:Envelope>\n"
  };

  /**
   * Three multiply requests with the same envelope and the same x and y values as add[0] to
   * add[2]; only the name of the body element differs from those adds.
   */
  private String[] multiply =
  {
      "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
      "<SOAP-ENV:Envelope\n" +
      " xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"\n" +
      " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"\n" +
      "   xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n" +
      " <SOAP-ENV:Body>\n" +
      "  <multiply xmlns=\"http://calc.example/wsdl/calculator/\">\n" +
      "   <x>1.0</x>\n" +
      "   <y>1.0</y>\n" +
      "  </multiply>\n" +
      " </SOAP-ENV:Body>\n" +
      "</SOAP-ENV:Envelope>\n"
      ,
      "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
      "<SOAP-ENV:Envelope\n" +
      " xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"\n" +
      " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"\n" +
      "   xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n" +
      " <SOAP-ENV:Body>\n" +
      "  <multiply xmlns=\"http://calc.example/wsdl/calculator/\">\n" +
      "   <x>2.0</x>\n" +
      "   <y>2.0</y>\n" +
      "  </multiply>\n" +
      " </SOAP-ENV:Body>\n" +
      "</SOAP-ENV:Envelope>\n"
      ,
      "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
      "<SOAP-ENV:Envelope\n" +
      " xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"\n" +
      " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"\n" +
      "   xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n" +
      " <SOAP-ENV:Body>\n" +
      "  <multiply xmlns=\"http://calc.example/wsdl/calculator/\">\n" +
      "   <x>3.0</x>\n" +
      "   <y>3.0</y>\n" +
      "  </multiply>\n" +
      " </SOAP-ENV:Body>\n" +
      "</SOAP-ENV:Envelope>\n"
  };

  /**
   * Small documents with no namespaces or prolog. The second repeats the child element, and the
   * third keeps the child but renames the root to person.
   */
  private String[] plain =
  {
      "<root> <child>  <name>bill</name> </child></root>",
      "<root> <child>  <name>bill</name> </child> <child>  <name>sharon</name> </child></root>",
      "<person> <child>  <name>bill</name> </child></person>"
  };


  /**
   * diff[0] and diff[1] are the merge inputs and diff[2] is the expected merge. All three bind the
   * ns1 prefix to the same URI on the root, so the prefixed items and item elements line up across
   * them.
   */
  private String[] diff =
  {
      "<root xmlns:ns1=\"urn:groupmaker:test\"> <ns1:items count=\"1\">  <ns1:item>   <name>box</name>   <locations count=\"1\">      <city>chicago</city>   </locations>  </ns1:item> </ns1:items></root>",
      "<root top=\"yes\" xmlns:ns1=\"urn:groupmaker:test\"> <ns1:items>  <ns1:item>   <name>box</name>   <locations>      <city>chicago</city>      <city>detroit</city>   </locations>  </ns1:item>  <ns1:item>   <name>car</name>   <locations zipCode=\"no\">      <city>detroit</city>   </locations>  </ns1:item> </ns1:items></root>",
      "<root top=\"yes\" xmlns:ns1=\"urn:groupmaker:test\"> <ns1:items count=\"1\">  <ns1:item>   <name>box</name>    <locations count=\"1\">     <city>chicago</city>     <city>detroit</city>    </locations>   </ns1:item>   <ns1:item>    <name>car</name>    <locations zipCode=\"no\">     <city>detroit</city>    </locations>   </ns1:item> </ns1:items></root>"
  };

  /**
   * Four requests with the same envelope and getItemByTitle element, differing only in how many
   * Book children they hold: nine, four, one and none.
   */
  private String[] books = new String[]
  {
      "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
      "<SOAP-ENV:Envelope\n" +
      " xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"\n" +
      " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"\n" +
      "   xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n" +
      " <SOAP-ENV:Body>\n" +
      "  <getItemByTitle xmlns=\"http://store.examples.soap.webtool\">\n" +
      "   <Book>\n" +
      "        <id>1</id>\n" +
      "   </Book>\n" +
      "    <Book>\n" +
      "        <id>2</id>\n" +
      "   </Book>\n" +
      "   <Book>\n" +
      "        <id>3</id>\n" +
      "   </Book>\n" +
      "    <Book>\n" +
      "        <id>4</id>\n" +
      "   </Book>\n" +
      "   <Book>\n" +
      "        <id>5</id>\n" +
      "   </Book>\n" +
      "    <Book>\n" +
      "        <id>6</id>\n" +
      "   </Book>\n" +
      "   <Book>\n" +
      "        <id>7</id>\n" +
      "   </Book>\n" +
      "    <Book>\n" +
      "        <id>8</id>\n" +
      "   </Book>\n" +
      "   <Book>\n" +
      "        <id>9</id>\n" +
      "   </Book>\n" +
      "  </getItemByTitle>\n" +
      " </SOAP-ENV:Body>\n" +
      "</SOAP-ENV:Envelope>"
      ,
      "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
      "<SOAP-ENV:Envelope\n" +
      " xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"\n" +
      " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"\n" +
      "   xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n" +
      " <SOAP-ENV:Body>\n" +
      "  <getItemByTitle xmlns=\"http://store.examples.soap.webtool\">\n" +
      "   <Book>\n" +
      "        <id>1</id>\n" +
      "   </Book>\n" +
      "    <Book>\n" +
      "        <id>2</id>\n" +
      "   </Book>\n" +
      "   <Book>\n" +
      "        <id>3</id>\n" +
      "   </Book>\n" +
      "    <Book>\n" +
      "        <id>4</id>\n" +
      "   </Book>\n" +
      "  </getItemByTitle>\n" +
      " </SOAP-ENV:Body>\n" +
      "</SOAP-ENV:Envelope>"
      ,
      "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
      "<SOAP-ENV:Envelope\n" +
      " xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"\n" +
      " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"\n" +
      "   xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n" +
      " <SOAP-ENV:Body>\n" +
      "  <getItemByTitle xmlns=\"http://store.examples.soap.webtool\">\n" +
      "   <Book>\n" +
      "        <id>1</id>\n" +
      "   </Book>\n" +
      "  </getItemByTitle>\n" +
      " </SOAP-ENV:Body>\n" +
      "</SOAP-ENV:Envelope>"
      ,
      "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
      "<SOAP-ENV:Envelope\n" +
      " xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"\n" +
      " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"\n" +
      "   xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n" +
      " <SOAP-ENV:Body>\n" +
      "  <getItemByTitle xmlns=\"http://store.examples.soap.webtool\">\n" +
      "  </getItemByTitle>\n" +
      " </SOAP-ENV:Body>\n" +
      "</SOAP-ENV:Envelope>"
  };

  /**
   * Two single-line responses of the same shape, each with a SOAP header and a long run of
   * Facility entries. They differ in item, quantities, status codes, prices and whether a facility
   * has an ETADateTime element, and the merge tests depend on those differences.
   */
  private String[] large =
  {
      "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Header><KD4NS:KD4SoapHeaderV2 xmlns:KD4NS=\"http://www.ibm.com/KD4Soap\">AFIAAgAkNWUxNGU2NjQtNDM4Yy0zYTE4LThkMTItYWJhYzA1NzUyMDcwACQzMjc0OTdmMS01ZTYwLTM4ZDQtOTBhZS1mOTkyMzVlZmI5NjEAEg==</KD4NS:KD4SoapHeaderV2></soapenv:Header><soapenv:Body><in:getProductAvailabilityResponse xmlns:in=\"http://wsdl.supplier.example/ProductAvailabilityInterface\" xmlns:_9=\"http://www.openapplications.org/oagis/9\" xmlns:_2001=\"http://www.openapplications.org/oagis/9/unitcode/66411:2001\" xmlns:_1=\"http://www.openapplications.org/oagis/9/unqualifieddatatypes/1.1\" xmlns:_0=\"http://www.supplier.example/oagis/0\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><ShowProductAvailability releaseID=\"1.0\" systemEnvironmentCode=\"Production\" languageCode=\"en-US\"><_0:ApplicationArea><_9:CreationDateTime xsi:type=\"_1:DateTimeType\">2011-05-17T14:33:36Z</_9:CreationDateTime><_9:BODID>79105</_9:BODID></_0:ApplicationArea><_0:DataArea><_9:Show/><_0:ProductAvailability><_9:DocumentReference type=\"Promotion/Contract ID\"><_9:DocumentID><_9:ID>3W</_9:ID></_9:DocumentID></_9:DocumentReference><_0:Item><_9:ItemID><_9:ID>COS-033015</_9:ID></_9:ItemID><_9:Description>STAMP,EVOSTAMP CUSTOM 38</_9:Description><_0:Packaging><_9:PerPackageQuantity unitCode=\"EA\">1</_9:PerPackageQuantity><_9:CapacityPerPackageQuantity unitCode=\"EA\">1</_9:CapacityPerPackageQuantity></_0:Packaging></_0:Item><_0:Facility><_0:IDs><_9:ID>ATL</_9:ID></_0:IDs><_0:Quantity>0</_0:Quantity><_9:Status><_9:Code>63</_9:Code><_9:Description>Discontinued</_9:Description></_9:Status></_0:Facility><_0:Facility><_0:IDs><_9:ID>GMI</_9:ID></_0:IDs><_0:Quantity>0</_0:Quantity><_9:Status><_9:Code>63</_9:Code><_9:Description>Discontinued</_9:Description></_9:Status></_0:Facility><_0:Facility><_0:IDs><_9:ID>WOB</_9:ID></_0:IDs><_0:Quantity>0</_0:Quantity><_9:Status><_9:Code>63</_9:Code><_9:Description>Discontinued</_9:Description></_9:Status></_0:Facility><_0:Facility><_0:IDs><_9:ID>COI</_9:ID></_0:IDs><_0:Quantity>0</_0:Quantity><_9:Status><_9:Code>63</_9:Code><_9:Description>Discontinued</_9:Description></_9:Status></_0:Facility><_0:Facility><_0:IDs><_9:ID>PTS</_9:ID></_0:IDs><_0:Quantity>0</_0:Quantity><_9:Status><_9:Code>63</_9:Code><_9:Description>Discontinued</_9:Description></_9:Status></_0:Facility><_0:Facility><_0:IDs><_9:ID>BAL</_9:ID></_0:IDs><_0:Quantity>0</_0:Quantity><_9:Status><_9:Code>63</_9:Code><_9:Description>Discontinued</_9:Description></_9:Status></_0:Facility><_0:Facility><_0:IDs><_9:ID>NSH</_9:ID></_0:IDs><_0:Quantity>0</_0:Quantity><_9:Status><_9:Code>63</_9:Code><_9:Description>Discontinued</_9:Description></_9:Status></_0:Facility><_0:Facility><_0:IDs><_9:ID>CLV</_9:ID></_0:IDs><_0:Quantity>0</_0:Quantity><_9:Status><_9:Code>63</_9:Code><_9:Description>Discontinued</_9:Description></_9:Status></_0:Facility><_0:Facility><_0:IDs><_9:ID>MIN</_9:ID></_0:IDs><_0:Quantity>0</_0:Quantity><_9:Status><_9:Code>63</_9:Code><_9:Description>Discontinued</_9:Description></_9:Status></_0:Facility><_0:Facility><_0:IDs><_9:ID>STL</_9:ID></_0:IDs><_0:Quantity>0</_0:Quantity><_9:Status><_9:Code>63</_9:Code><_9:Description>Discontinued</_9:Description></_9:Status></_0:Facility><_0:Facility><_0:IDs><_9:ID>ALB</_9:ID></_0:IDs><_0:Quantity>0</_0:Quantity><_9:Status><_9:Code>63</_9:Code><_9:Description>Discontinued</_9:Description></_9:Status></_0:Facility><_0:Facility><_0:IDs><_9:ID>KAN</_9:ID></_0:IDs><_0:Quantity>0</_0:Quantity><_9:Status><_9:Code>63</_9:Code><_9:Description>Discontinued</_9:Description></_9:Status></_0:Facility><_0:Facility><_0:IDs><_9:ID>PDX</_9:ID></_0:IDs><_0:Quantity>0</_0:Quantity><_9:Status><_9:Code>63</_9:Code><_9:Description>Discontinued</_9:Description></_9:Status></_0:Facility><_0:Facility><_0:IDs><_9:ID>SAT</_9:ID></_0:IDs><_0:Quantity>0</_0:Quantity><_9:Status><_9:Code>63</_9:Code><_9:Description>Discontinued</_9:Description></_9:Status></_0:Facility><_0:Facility><_0:IDs><_9:ID>TUL</_9:ID></_0:IDs><_0:Quantity>0</_0:Quantity><_9:Status><_9:Code>63</_9:Code><_9:Description>Discontinued</_9:Description></_9:Status></_0:Facility><_0:Facility><_0:IDs><_9:ID>SWA</_9:ID></_0:IDs><_0:Quantity>0</_0:Quantity><_9:Status><_9:Code>63</_9:Code><_9:Description>Discontinued</_9:Description></_9:Status></_0:Facility><_0:Facility><_0:IDs><_9:ID>CHI</_9:ID></_0:IDs><_0:Quantity>0</_0:Quantity><_9:Status><_9:Code>63</_9:Code><_9:Description>Discontinued</_9:Description></_9:Status></_0:Facility><_0:Facility><_0:IDs><_9:ID>NOL</_9:ID></_0:IDs><_0:Quantity>0</_0:Quantity><_9:Status><_9:Code>63</_9:Code><_9:Description>Discontinued</_9:Description></_9:Status></_0:Facility><_0:Facility><_0:IDs><_9:ID>DFW</_9:ID></_0:IDs><_0:Quantity>0</_0:Quantity><_9:Status><_9:Code>63</_9:Code><_9:Description>Discontinued</_9:Description></_9:Status></_0:Facility><_0:Facility><_0:IDs><_9:ID>PAZ</_9:ID></_0:IDs><_0:Quantity>0</_0:Quantity><_9:Status><_9:Code>63</_9:Code><_9:Description>Discontinued</_9:Description></_9:Status></_0:Facility><_0:Facility><_0:IDs><_9:ID>FTL</_9:ID></_0:IDs><_0:Quantity>0</_0:Quantity><_9:Status><_9:Code>63</_9:Code><_9:Description>Discontinued</_9:Description></_9:Status></_0:Facility><_0:Facility><_0:IDs><_9:ID>CBS</_9:ID></_0:IDs><_0:Quantity>0</_0:Quantity><_9:Status><_9:Code>63</_9:Code><_9:Description>Discontinued</_9:Description></_9:Status></_0:Facility><_0:Facility><_0:IDs><_9:ID>IDY</_9:ID></_0:IDs><_0:Quantity>0</_0:Quantity><_9:Status><_9:Code>63</_9:Code><_9:Description>Discontinued</_9:Description></_9:Status></_0:Facility><_0:Facility><_0:IDs><_9:ID>MTN</_9:ID></_0:IDs><_0:Quantity>0</_0:Quantity><_9:Status><_9:Code>63</_9:Code><_9:Description>Discontinued</_9:Description></_9:Status></_0:Facility><_0:Facility><_0:IDs><_9:ID>HOU</_9:ID></_0:IDs><_0:Quantity>0</_0:Quantity><_9:Status><_9:Code>63</_9:Code><_9:Description>Discontinued</_9:Description></_9:Status></_0:Facility><_0:Facility><_0:IDs><_9:ID>SAC</_9:ID></_0:IDs><_0:Quantity>0</_0:Quantity><_9:Status><_9:Code>63</_9:Code><_9:Description>Discontinued</_9:Description></_9:Status></_0:Facility><_0:Facility><_0:IDs><_9:ID>SLK</_9:ID></_0:IDs><_0:Quantity>0</_0:Quantity><_9:Status><_9:Code>63</_9:Code><_9:Description>Discontinued</_9:Description></_9:Status></_0:Facility><_0:Facility><_0:IDs><_9:ID>CNJ</_9:ID></_0:IDs><_0:Quantity>0</_0:Quantity><_9:Status><_9:Code>63</_9:Code><_9:Description>Discontinued</_9:Description></_9:Status></_0:Facility><_0:Facility><_0:IDs><_9:ID>DCO</_9:ID></_0:IDs><_0:Quantity>0</_0:Quantity><_9:Status><_9:Code>63</_9:Code><_9:Description>Discontinued</_9:Description></_9:Status></_0:Facility><_0:Facility><_0:IDs><_9:ID>ORL</_9:ID></_0:IDs><_0:Quantity>0</_0:Quantity><_9:Status><_9:Code>63</_9:Code><_9:Description>Discontinued</_9:Description></_9:Status></_0:Facility><_0:Facility><_0:IDs><_9:ID>CNC</_9:ID></_0:IDs><_0:Quantity>0</_0:Quantity><_9:Status><_9:Code>63</_9:Code><_9:Description>Discontinued</_9:Description></_9:Status></_0:Facility><_9:Status><_9:Code>00</_9:Code><_9:Description>Request Processed Successfully</_9:Description></_9:Status><_9:ShipToParty><_9:PartyIDs><_9:ID>760100</_9:ID></_9:PartyIDs></_9:ShipToParty><_0:GlobalItem><_0:InventoryUnitCode>EA</_0:InventoryUnitCode></_0:GlobalItem><_0:PricePlan><_0:PricePlanId>C</_0:PricePlanId><_0:Column1Amount currencyID=\"USD\">1</_0:Column1Amount></_0:PricePlan><_0:ItemList><_0:ListAmount currencyID=\"USD\">99</_0:ListAmount><_0:ListUnitCode xsi:type=\"_2001:UnitCodeContentType\">EA</_0:ListUnitCode></_0:ItemList><_9:UnitPrice><_9:Amount currencyID=\"USD\">68.26</_9:Amount><_9:PerQuantity>1</_9:PerQuantity><_9:Code>Dealer</_9:Code></_9:UnitPrice><_0:VendorName>CONSTP</_0:VendorName><_0:ItemChange><_9:ItemID><_9:ID>COS033015</_9:ID></_9:ItemID><_9:ReasonCode>02</_9:ReasonCode></_0:ItemChange></_0:ProductAvailability></_0:DataArea></ShowProductAvailability></in:getProductAvailabilityResponse></soapenv:Body></soapenv:Envelope>"
      ,
      "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Header><KD4NS:KD4SoapHeaderV2 xmlns:KD4NS=\"http://www.ibm.com/KD4Soap\">AFIAAgAkZDc0NTY0YzctMjc1OC0zZDY0LWEyNzgtYTE3Y2ZjNzRhNDgzACRkN2ZjODQyNC0wMWMyLTMzMWItYTgyYS1iOWJiYTQ5MWIyMTAAEg==</KD4NS:KD4SoapHeaderV2></soapenv:Header><soapenv:Body><in:getProductAvailabilityResponse xmlns:in=\"http://wsdl.supplier.example/ProductAvailabilityInterface\" xmlns:_9=\"http://www.openapplications.org/oagis/9\" xmlns:_2001=\"http://www.openapplications.org/oagis/9/unitcode/66411:2001\" xmlns:_1=\"http://www.openapplications.org/oagis/9/unqualifieddatatypes/1.1\" xmlns:_0=\"http://www.supplier.example/oagis/0\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><ShowProductAvailability releaseID=\"1.0\" systemEnvironmentCode=\"Production\" languageCode=\"en-US\"><_0:ApplicationArea><_9:CreationDateTime xsi:type=\"_1:DateTimeType\">2011-05-17T14:33:35Z</_9:CreationDateTime><_9:BODID>79105</_9:BODID></_0:ApplicationArea><_0:DataArea><_9:Show/><_0:ProductAvailability><_9:DocumentReference type=\"Promotion/Contract ID\"><_9:DocumentID><_9:ID>3W</_9:ID></_9:DocumentID></_9:DocumentReference><_0:Item><_9:ItemID><_9:ID>CAS-SP8420PLT</_9:ID></_9:ItemID><_9:Description>PAPER,92 BRITE #20,WHT</_9:Description><_0:Packaging><_9:CapacityPerPackageQuantity unitCode=\"EA\">80</_9:CapacityPerPackageQuantity></_0:Packaging></_0:Item><_0:Facility><_0:IDs><_9:ID>ATL</_9:ID></_0:IDs><_0:Quantity>0</_0:Quantity><_9:Status><_9:Code>56</_9:Code><_9:Description>Out of Stock</_9:Description></_9:Status><_0:ETADateTime xsi:type=\"_1:DateType\">2011-05-30</_0:ETADateTime></_0:Facility><_0:Facility><_0:IDs><_9:ID>GMI</_9:ID></_0:IDs><_0:Quantity>0</_0:Quantity><_9:Status><_9:Code>75</_9:Code><_9:Description>Unavailable At Assigned Fac(s)</_9:Description></_9:Status></_0:Facility><_0:Facility><_0:IDs><_9:ID>WOB</_9:ID></_0:IDs><_0:Quantity>10</_0:Quantity></_0:Facility><_0:Facility><_0:IDs><_9:ID>COI</_9:ID></_0:IDs><_0:Quantity>0</_0:Quantity><_9:Status><_9:Code>56</_9:Code><_9:Description>Out of Stock</_9:Description></_9:Status><_0:ETADateTime xsi:type=\"_1:DateType\">2011-05-30</_0:ETADateTime></_0:Facility><_0:Facility><_0:IDs><_9:ID>PTS</_9:ID></_0:IDs><_0:Quantity>0</_0:Quantity><_9:Status><_9:Code>75</_9:Code><_9:Description>Unavailable At Assigned Fac(s)</_9:Description></_9:Status></_0:Facility><_0:Facility><_0:IDs><_9:ID>BAL</_9:ID></_0:IDs><_0:Quantity>0</_0:Quantity><_9:Status><_9:Code>56</_9:Code><_9:Description>Out of Stock</_9:Description></_9:Status><_0:ETADateTime xsi:type=\"_1:DateType\">2011-05-30</_0:ETADateTime></_0:Facility><_0:Facility><_0:IDs><_9:ID>NSH</_9:ID></_0:IDs><_0:Quantity>0</_0:Quantity><_9:Status><_9:Code>75</_9:Code><_9:Description>Unavailable At Assigned Fac(s)</_9:Description></_9:Status></_0:Facility><_0:Facility><_0:IDs><_9:ID>CLV</_9:ID></_0:IDs><_0:Quantity>0</_0:Quantity><_9:Status><_9:Code>56</_9:Code><_9:Description>Out of Stock</_9:Description></_9:Status><_0:ETADateTime xsi:type=\"_1:DateType\">2011-05-30</_0:ETADateTime></_0:Facility><_0:Facility><_0:IDs><_9:ID>MIN</_9:ID></_0:IDs><_0:Quantity>2</_0:Quantity></_0:Facility><_0:Facility><_0:IDs><_9:ID>STL</_9:ID></_0:IDs><_0:Quantity>0</_0:Quantity><_9:Status><_9:Code>75</_9:Code><_9:Description>Unavailable At Assigned Fac(s)</_9:Description></_9:Status></_0:Facility><_0:Facility><_0:IDs><_9:ID>ALB</_9:ID></_0:IDs><_0:Quantity>10</_0:Quantity></_0:Facility><_0:Facility><_0:IDs><_9:ID>KAN</_9:ID></_0:IDs><_0:Quantity>0</_0:Quantity><_9:Status><_9:Code>75</_9:Code><_9:Description>Unavailable At Assigned Fac(s)</_9:Description></_9:Status></_0:Facility><_0:Facility><_0:IDs><_9:ID>PDX</_9:ID></_0:IDs><_0:Quantity>0</_0:Quantity><_9:Status><_9:Code>75</_9:Code><_9:Description>Unavailable At Assigned Fac(s)</_9:Description></_9:Status></_0:Facility><_0:Facility><_0:IDs><_9:ID>SAT</_9:ID></_0:IDs><_0:Quantity>0</_0:Quantity><_9:Status><_9:Code>75</_9:Code><_9:Description>Unavailable At Assigned Fac(s)</_9:Description></_9:Status></_0:Facility><_0:Facility><_0:IDs><_9:ID>TUL</_9:ID></_0:IDs><_0:Quantity>0</_0:Quantity><_9:Status><_9:Code>75</_9:Code><_9:Description>Unavailable At Assigned Fac(s)</_9:Description></_9:Status></_0:Facility><_0:Facility><_0:IDs><_9:ID>SWA</_9:ID></_0:IDs><_0:Quantity>1</_0:Quantity></_0:Facility><_0:Facility><_0:IDs><_9:ID>CHI</_9:ID></_0:IDs><_0:Quantity>0</_0:Quantity><_9:Status><_9:Code>56</_9:Code><_9:Description>Out of Stock</_9:Description></_9:Status><_0:ETADateTime xsi:type=\"_1:DateType\">2011-05-30</_0:ETADateTime></_0:Facility><_0:Facility><_0:IDs><_9:ID>NOL</_9:ID></_0:IDs><_0:Quantity>0</_0:Quantity><_9:Status><_9:Code>75</_9:Code><_9:Description>Unavailable At Assigned Fac(s)</_9:Description></_9:Status></_0:Facility><_0:Facility><_0:IDs><_9:ID>DFW</_9:ID></_0:IDs><_0:Quantity>0</_0:Quantity><_9:Status><_9:Code>56</_9:Code><_9:Description>Out of Stock</_9:Description></_9:Status><_0:ETADateTime xsi:type=\"_1:DateType\">2011-05-30</_0:ETADateTime></_0:Facility><_0:Facility><_0:IDs><_9:ID>PAZ</_9:ID></_0:IDs><_0:Quantity>0</_0:Quantity><_9:Status><_9:Code>56</_9:Code><_9:Description>Out of Stock</_9:Description></_9:Status><_0:ETADateTime xsi:type=\"_1:DateType\">2011-05-30</_0:ETADateTime></_0:Facility><_0:Facility><_0:IDs><_9:ID>FTL</_9:ID></_0:IDs><_0:Quantity>0</_0:Quantity><_9:Status><_9:Code>75</_9:Code><_9:Description>Unavailable At Assigned Fac(s)</_9:Description></_9:Status></_0:Facility><_0:Facility><_0:IDs><_9:ID>CBS</_9:ID></_0:IDs><_0:Quantity>0</_0:Quantity><_9:Status><_9:Code>75</_9:Code><_9:Description>Unavailable At Assigned Fac(s)</_9:Description></_9:Status></_0:Facility><_0:Facility><_0:IDs><_9:ID>IDY</_9:ID></_0:IDs><_0:Quantity>0</_0:Quantity><_9:Status><_9:Code>75</_9:Code><_9:Description>Unavailable At Assigned Fac(s)</_9:Description></_9:Status></_0:Facility><_0:Facility><_0:IDs><_9:ID>MTN</_9:ID></_0:IDs><_0:Quantity>0</_0:Quantity><_9:Status><_9:Code>75</_9:Code><_9:Description>Unavailable At Assigned Fac(s)</_9:Description></_9:Status></_0:Facility><_0:Facility><_0:IDs><_9:ID>HOU</_9:ID></_0:IDs><_0:Quantity>0</_0:Quantity><_9:Status><_9:Code>75</_9:Code><_9:Description>Unavailable At Assigned Fac(s)</_9:Description></_9:Status></_0:Facility><_0:Facility><_0:IDs><_9:ID>SAC</_9:ID></_0:IDs><_0:Quantity>0</_0:Quantity><_9:Status><_9:Code>56</_9:Code><_9:Description>Out of Stock</_9:Description></_9:Status><_0:ETADateTime xsi:type=\"_1:DateType\">2011-05-30</_0:ETADateTime></_0:Facility><_0:Facility><_0:IDs><_9:ID>SLK</_9:ID></_0:IDs><_0:Quantity>0</_0:Quantity><_9:Status><_9:Code>75</_9:Code><_9:Description>Unavailable At Assigned Fac(s)</_9:Description></_9:Status></_0:Facility><_0:Facility><_0:IDs><_9:ID>CNJ</_9:ID></_0:IDs><_0:Quantity>10</_0:Quantity></_0:Facility><_0:Facility><_0:IDs><_9:ID>DCO</_9:ID></_0:IDs><_0:Quantity>0</_0:Quantity><_9:Status><_9:Code>56</_9:Code><_9:Description>Out of Stock</_9:Description></_9:Status><_0:ETADateTime xsi:type=\"_1:DateType\">2011-05-30</_0:ETADateTime></_0:Facility><_0:Facility><_0:IDs><_9:ID>ORL</_9:ID></_0:IDs><_0:Quantity>0</_0:Quantity><_9:Status><_9:Code>75</_9:Code><_9:Description>Unavailable At Assigned Fac(s)</_9:Description></_9:Status></_0:Facility><_0:Facility><_0:IDs><_9:ID>CNC</_9:ID></_0:IDs><_0:Quantity>0</_0:Quantity><_9:Status><_9:Code>75</_9:Code><_9:Description>Unavailable At Assigned Fac(s)</_9:Description></_9:Status></_0:Facility><_9:Status><_9:Code>00</_9:Code><_9:Description>Request Processed Successfully</_9:Description></_9:Status><_9:ShipToParty><_9:PartyIDs><_9:ID>760100</_9:ID></_9:PartyIDs></_9:ShipToParty><_0:GlobalItem><_0:InventoryUnitCode>PL</_0:InventoryUnitCode></_0:GlobalItem><_0:PricePlan><_0:PricePlanId>C</_0:PricePlanId><_0:Column1Amount currencyID=\"USD\">1</_0:Column1Amount></_0:PricePlan><_0:ItemList><_0:ListAmount currencyID=\"USD\">6439.2</_0:ListAmount><_0:ListUnitCode xsi:type=\"_2001:UnitCodeContentType\">PL</_0:ListUnitCode></_0:ItemList><_9:UnitPrice><_9:Amount currencyID=\"USD\">2064.26</_9:Amount><_9:PerQuantity>1</_9:PerQuantity><_9:Code>Dealer</_9:Code></_9:UnitPrice><_0:VendorName>CASCAD</_0:VendorName><_0:ItemChange><_9:ItemID><_9:ID>CASSP8420PLT</_9:ID></_9:ItemID><_9:ReasonCode>02</_9:ReasonCode></_0:ItemChange></_0:ProductAvailability></_0:DataArea></ShowProductAvailability></in:getProductAvailabilityResponse></soapenv:Body></soapenv:Envelope>"
  };
}
