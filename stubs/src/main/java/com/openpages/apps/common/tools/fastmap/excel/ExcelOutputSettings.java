// Stand-in for the platform's ExcelOutputSettings (skeleton: members to be written from the callers).
package com.openpages.apps.common.tools.fastmap.excel;

public class ExcelOutputSettings {
}
