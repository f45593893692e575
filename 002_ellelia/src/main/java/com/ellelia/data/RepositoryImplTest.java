/*
 * Integration tests that connect one shared RepositoryImpl to a live repository before any test
 * runs. Each test switches the data set name and checks that columns or a row-0 value come back.
 */
package com.ellelia.data;

import com.ellelia.data.repository.orient.OrientDataRepositoryConfiguration;
import com.ellelia.util.StringUtil;

import java.util.List;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class RepositoryImplTest
{
  //Note, needs a reachable OrientDB server with the "nightly" database (non clustered)
  
  private static RepositoryImpl repository;
  /**
   * Connects once for the whole class, so every test shares the same connection and must set its
   * own data set name.
   */
  @BeforeClass
  public static void before() throws Exception
  {
    repository = getDataSource();
  }

  /**
   * Each test is given 30000 ms so an unreachable server fails the test instead of hanging it.
   */
  @Test(timeout=30000)
  public void testGetColumns()
  {
    repository.setDataSetName("virt");
    List<String> columnNames = repository.getColumnNames();
    Assert.assertTrue(columnNames != null && !columnNames.isEmpty());
  }
  
  @Test(timeout=30000)
  public void testDataRows() throws DataSourceException
  {
    repository.setDataSetName("virt");
    DataSource ds = new DataSource("repository");
    setDataSet(repository, ds, "pubdate", "messageDesc");
    setDataSet(repository, ds, "soatest", "name");
  }
  
  @Test(timeout=30000)
  public void testDataRowKeys() throws DataSourceException
  {
    repository.setDataSetName("virt");
    DataSource ds = new DataSource("repository");
    // Checks key columns as well as ordinary fields, including a column name with a "(key)"
    // suffix.
    setDataSet(repository, ds, "pubdate", "key1");
    setDataSet(repository, ds, "pubdate", "key2");
    setDataSet(repository, ds, "virt", "name");
    setDataSet(repository, ds, "virt", "name (key)");
    
  }

  /**
   * Switches the data set, builds row 0 through the package-private test hook, and requires a
   * non-empty value in the given column.
   */
  private void setDataSet(RepositoryImpl repository,
                          DataSource ds,
                          String dataSetName,
                          String column) throws DataSourceException
  {
    repository.setDataSetName(dataSetName);
    
    RepositoryDataRow row = (RepositoryDataRow)repository.createDataRowJunit(ds, 0);
    Assert.assertTrue(row != null);

    String value = row.getValue(column);
    Assert.assertTrue(StringUtil.hasContent(value));
  }

  private static RepositoryImpl getDataSource()
  {
    RepositoryImpl ds = new RepositoryImpl();

    OrientDataRepositoryConfiguration config = new OrientDataRepositoryConfiguration();
    config.setHost("repo-host.example");
    config.setDb("nightly");
    config.setUsername("admin");
    config.setPassword("PASSWORD_PLACEHOLDER");

    ds.setRepository(config);
    return ds;
  }
}
