package com.ellelia.ws.wsdl;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import javax.wsdl.factory.WSDLFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WsdlWrapperTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test(timeout = 20000)
  public void cyclicImportFromASubfolderIsWrappedOnce() throws Exception {
    folder.newFolder("sub");
    String wsdl = "<definitions xmlns='http://schemas.xmlsoap.org/wsdl/' targetNamespace='urn:%s'>"
        + "<import namespace='urn:%s' location='%s'/></definitions>";
    Files.write(folder.newFile("a.wsdl").toPath(), String.format(wsdl, "a", "b", "sub/b.wsdl").getBytes("UTF-8"));
    Files.write(folder.newFile("sub/b.wsdl").toPath(), String.format(wsdl, "b", "a", "../a.wsdl").getBytes("UTF-8"));
    WsdlWrapper a = new WsdlWrapper(WSDLFactory.newInstance().newWSDLReader().readWSDL(
        new File(folder.getRoot(), "a.wsdl").toURI().toString()));
    assertEquals(1, a.wsdls.size());
    assertEquals(0, a.wsdls.iterator().next().wsdls.size());
  }
}
